/*
 * Wraps the store's in-app billing calls behind a listener-based interface. startSetup checks that
 * billing is supported and sets mSetupDone. Each later operation first calls flagStartAsync, which
 * refuses to start before setup succeeds or while another operation runs, and the busy flag is
 * cleared with flagEndAsync. Inventory queries and consumes make their service calls on the
 * calling thread and post only the listener call. A purchase stays busy from launchPurchaseFlow
 * until handleActivityResult receives the store's result with the matching request code.
 */
package com.bp.sdkplatform.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;
import com.bp.sdkplatform.util.BPCommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 谷歌商店应用内支付：连接商店的支付服务，查询已购商品和商品详情，
 * 打开商店的购买界面（结果经宿主Activity的onActivityResult交回handleActivityResult），消耗商品。
 * 各异步操作的结果都在主线程交给对应的监听。
 * 购买凭据(getOriginalJson)由SDK服务器验证，公钥只保存不在本地使用。
 */
public class IabHelper {
    static final String TAG = "IabHelper";

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * The success code; IabResult.isSuccess compares against it, and the negative codes below are
     * produced by this class.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /** 用户取消了购买 */
    public static final int IABHELPER_USER_CANCELLED = -1;
    /** 商店返回的数据无法解析 */
    public static final int IABHELPER_BAD_RESPONSE = -2;
    /** 尚未连接成功，或另一个异步操作还在进行 */
    public static final int IABHELPER_NOT_READY = -3;

    Context mContext;
    String mPublicKey;
    boolean mDebugLog = false;
    /**
     * True only after startSetup saw billing supported. dispose clears it, and every later
     * operation then reports IABHELPER_NOT_READY.
     */
    boolean mSetupDone = false;
    /**
     * Set and cleared under the instance lock in flagStartAsync and flagEndAsync; volatile lets
     * unsynchronized readers see the latest value.
     */
    volatile boolean mAsyncInProgress = false;
    String mAsyncOperation = "";

    /**
     * These three fields describe the purchase in flight between launchPurchaseFlow and
     * handleActivityResult. A non-null mPurchaseListener marks a purchase as pending.
     */
    int mRequestCode;
    String mPurchasingItemType;
    OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * Setup, query and consume post their listener calls here, so those listener calls run on the
     * main thread after the starting method has returned.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Only stores the context and key; no operation succeeds until startSetup has reported
     * success.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
        mPublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // 支付服务由谷歌商店应用提供：没有安装商店时无法连接
        final int response = BPCommonUtil.isHaveGooglePlay(mContext)
                ? InAppBillingService.isBillingSupported(mContext.getPackageName(), ITEM_TYPE_INAPP)
                : InAppBillingService.RESULT_BILLING_UNAVAILABLE;
        mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
        mMainHandler.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(response,
                        mSetupDone ? "Setup successful." : "Billing is not available on this device."));
            }
        });
    }

    public void dispose() {
        logDebug("Disposing.");
        // A later activity result for a pending purchase is ignored once the listener is cleared,
        // and later operations report not ready.
        mSetupDone = false;
        mPurchaseListener = null;
    }

    void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // When this fails, the queries are skipped and the listener gets an empty Inventory with
        // the failure result.
        IabResult result = flagStartAsync("refresh inventory");
        final Inventory inv = new Inventory();
        if (result.isSuccess()) {
            try {
                String pkg = mContext.getPackageName();
                // Owned purchases are collected for both item types. Details for moreSkus are
                // requested under each type as well, and only when querySkuDetails is true.
                for (String type : new String[] {ITEM_TYPE_INAPP, ITEM_TYPE_SUBS}) {
                    for (String data : InAppBillingService.getPurchases(pkg, type)) {
                        inv.addPurchase(new Purchase(type, data));
                    }
                    if (querySkuDetails && moreSkus != null) {
                        for (String details : InAppBillingService.getSkuDetails(pkg, type, new ArrayList<String>(moreSkus))) {
                            inv.addSkuDetails(new SkuDetails(details));
                        }
                    }
                }
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            } catch (JSONException e) {
                // A malformed purchase or details string ends the whole query with
                // IABHELPER_BAD_RESPONSE; entries added before it stay in inv.
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
            }
        }
        final IabResult fResult = result;
        // The busy flag was set exactly when flagStartAsync did not return IABHELPER_NOT_READY,
        // and a bad response still had it set. Clearing it in other cases would end an operation
        // another caller started.
        final boolean started = result.mResponse != IABHELPER_NOT_READY;
        mMainHandler.post(new Runnable() {
            public void run() {
                // Cleared before the listener runs so the listener can start the next operation,
                // such as a consume, straight away.
                if (started) flagEndAsync();
                listener.onQueryInventoryFinished(fResult, inv);
            }
        });
    }

    void launchPurchaseFlow(Activity act, String sku, int requestCode,
                            OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                        OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                            OnIabPurchaseFinishedListener listener, String extraData) {
        // The busy flag taken here stays set until handleActivityResult, unless building the buy
        // intent fails.
        IabResult result = flagStartAsync("launchPurchaseFlow");
        if (result.isFailure()) {
            // Called directly rather than posted, so this listener runs on the caller's thread
            // before the method returns.
            listener.onIabPurchaseFinished(result, null);
            return;
        }
        logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
        Bundle buyIntentBundle = InAppBillingService.getBuyIntent(act, sku, itemType, extraData);
        int response = buyIntentBundle.getInt(InAppBillingService.RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            // Released here because no activity result will follow when the store refuses to build
            // a buy intent.
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
            return;
        }
        // Stored before startActivityForResult so that handleActivityResult can match the reply.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        mPurchasingItemType = itemType;
        Intent buyIntent = buyIntentBundle.getParcelable(InAppBillingService.BUY_INTENT);
        act.startActivityForResult(buyIntent, requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for any other request code, or when no purchase is pending, so the host
        // activity can handle the result itself.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared first so the same purchase is not reported twice; the busy flag is released so
        // the listener can start a consume.
        mPurchaseListener = null;
        flagEndAsync();

        if (resultCode == Activity.RESULT_CANCELED) {
            logDebug("Purchase canceled.");
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        // A missing response code counts as OK, while a missing intent counts as a bad response.
        int response = data == null ? IABHELPER_BAD_RESPONSE
                : data.getIntExtra(InAppBillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            // A failure that still carries OK as its code, for example RESULT_OK with no purchase
            // data, is reported as IABHELPER_BAD_RESPONSE. This way the listener never sees
            // success without a purchase.
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
                    "Problem purchasing item."), null);
            return true;
        }
        try {
            // The item type comes from the launch call, not from the returned data.
            Purchase purchase = new Purchase(mPurchasingItemType, purchaseData);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        IabResult result = flagStartAsync("consume");
        // For a result from flagStartAsync, isSuccess is the same test as "not
        // IABHELPER_NOT_READY" used in queryInventoryAsync.
        final boolean started = result.isSuccess();
        if (started) {
            // The consume runs on the caller's thread. The listener gets the purchase back with
            // the store's response code, or with the not-ready result when the operation could not
            // start.
            int response = InAppBillingService.consumePurchase(mContext.getPackageName(), purchase.getToken());
            result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                    ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
        }
        final IabResult fResult = result;
        mMainHandler.post(new Runnable() {
            public void run() {
                if (started) flagEndAsync();
                listener.onConsumeFinished(purchase, fResult);
            }
        });
    }

    /** 开始一个异步操作；未连接或已有操作在进行时返回失败结果 */
    synchronized IabResult flagStartAsync(String operation) {
        // Synchronized together with flagEndAsync, so checking and setting the flag is one step
        // and two callers cannot both pass.
        if (!mSetupDone) {
            return new IabResult(IABHELPER_NOT_READY, "In-app billing is not set up (" + operation + ").");
        }
        if (mAsyncInProgress) {
            return new IabResult(IABHELPER_NOT_READY, "Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncInProgress = true;
        mAsyncOperation = operation;
        logDebug("Starting async operation: " + operation);
        return new IabResult(BILLING_RESPONSE_RESULT_OK, operation);
    }

    synchronized void flagEndAsync() {
        // Does not check which operation is running, so callers call it only after their own
        // flagStartAsync succeeded.
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncInProgress = false;
        mAsyncOperation = "";
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
