/*
 * Runs a Google Play in-app purchase through IabHelper and reports each purchase to a server for
 * verification. The constructor starts helper setup, and on success it queries the inventory.
 * Owned "inapp" purchases are then re-reported; if there are none, buy launches a purchase flow
 * for the order. Every purchase goes to purchaseSuccessCallback, which posts a signed request on a
 * worker thread. Depending on the server's result code, it consumes the item, reports success
 * through the Handler, or shows an error toast. onDestroy sets mHelper to null, and every helper
 * callback checks that field and returns when it is null.
 */
package com.bp.sdkplatform.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.payplatform.BPOrderInfo;
import com.bp.sdkplatform.util.BPBasicHttp;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MD5Utils;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.widget.BPProgressDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BPBillingManager {
    static final String TAG = "BPBillingManager";
    IabHelper mHelper;
    Activity mActivity;
    /**
     * Receives the outcome: message 0 with the purchase text on success, and message 4 with the
     * result message when the user cancels.
     */
    private Handler mHandler;

    BPOrderInfo mOrderInfo;
    /**
     * SKUs and their matching prices from the constructor. A null or empty input leaves the field
     * unset.
     */
    String[] mSkus;
    String[] mSkuPrices;
    /**
     * Post-incremented on each launch in buy, so successive flows use request codes 0, 1, 2 and so
     * on.
     */
    int mRequestCode = 0;
    /**
     * Filled only by the inventory query, and only when that query finds at least one "inapp"
     * purchase.
     */
    List<Purchase> mOwnedPurchases;

    String roleId;
    int serverId;
    int quantity;
    String callbackUrl;
    private String uid, token, mac, channelId;
    /**
     * Written by the purchase, consume and verify paths, including worker threads. Each use
     * obtains a fresh message just before sending it.
     */
    private Message msg;

    private BPProgressDialog mProgressDialog = null;

    /**
     * 商品消耗成功后置为true
     */
    public static boolean isConsume = false;

    final static int VERIFY_ERR_PARAMS_EMPTY = 0;
    final static int VERIFY_ERR_ORDER_HAS_FINISHED = 1;
    final static int VERIFY_ERR_CREATE_ORDER_FAILED = 2;
    final static int VERIFY_ERR_FAILED = 3;

    public BPBillingManager(Activity act, String base64EncodedPublicKey, BPOrderInfo oinfo, String[] skus, String[] skuPrices, Handler handler) {
        // Resets the static flag shared by all instances, so that it reflects only this purchase
        // session.
        isConsume = false;
        this.mActivity = act;
        this.mOrderInfo = oinfo;
        mHandler = handler;
        // A null or empty key is only logged. The helper below is then built with whatever
        // BPConstant.GOOGLE_APP_BILLING_KEY already holds.
        if ("".equals(base64EncodedPublicKey) || base64EncodedPublicKey == null) {
            Log.d(TAG, "请输入正确的iab的64位PublicKey");
        } else {
            BPConstant.GOOGLE_APP_BILLING_KEY = base64EncodedPublicKey;
        }
        System.out.println("333--iabPublicKey=" + base64EncodedPublicKey);
        if (skus != null) {
            init(skus, skuPrices);
        }
        mHelper = new IabHelper(mActivity, BPConstant.GOOGLE_APP_BILLING_KEY);
        mHelper.enableDebugLogging(true);

        // Setup runs asynchronously. A failure goes to complain, which shows a toast and finishes
        // the activity, and success chains into the inventory query.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we
                // own.
                mHelper.queryInventoryAsync(mGotInventoryListener);
                Log.d(TAG, "Setup successful. Querying inventory.");
            }
        });
    }

    void init(String[] skus, String[] skuPrices) {
        if (skus != null && skus.length != 0) {
            mSkus = new String[skus.length];
            mSkus = skus;
        }
        if (skuPrices != null && skuPrices.length != 0) {
            mSkuPrices = new String[skuPrices.length];
            mSkuPrices = skuPrices;
        }

    }

    /**
     * Launches the purchase flow for the given order and also replaces mOrderInfo, so later
     * verification uses this order's price, server and role. A sku type of "subs" starts the
     * subscription flow, and any other value starts the in-app flow. The result arrives in
     * mPurchaseFinishedListener.
     */
    public void buy(BPOrderInfo oinfo) {
        System.out.println("-----call buy FunctionActivity");
        mOrderInfo = oinfo;
        String payload = mOrderInfo.getPayload();
        String productId = mOrderInfo.getSku();
        String itemType = mOrderInfo.getSkuType();

        if (null != mHelper) {
            mHelper.flagEndAsync();
            System.out.println("mHelp is Not Null, flagEndAsync");
        }

        if (itemType.equals("subs")) {
            Log.d("joe", "---->> Item Type：IabHelper.ITEM_TYPE_SUBS");
            mHelper.launchSubscriptionPurchaseFlow(mActivity, productId, mRequestCode++, mPurchaseFinishedListener, payload);
        } else {
            Log.d("joe", "---->> Item Type：IabHelper.ITEM_TYPE_INAPP");
            mHelper.launchPurchaseFlow(mActivity, productId, mRequestCode++, mPurchaseFinishedListener, payload);
        }
    }

    /**
     * A user cancel sends message 4 and finishes the activity. Any other failure only logs and
     * returns, leaving the activity open, and success goes on to server verification.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
                if (result.mResponse == IabHelper.IABHELPER_USER_CANCELLED) {
                    msg = mHandler.obtainMessage(4, result.getMessage());
                    mHandler.sendMessage(msg);
                    Log.d(TAG, "IABHELPER_USER_CANCELLED");
                    mActivity.finish();
                }
                return;
            }

            if (!verifyDeveloperPayload(purchase)) {
                Log.d(TAG, "Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(TAG, "Purchase successful:" + purchase.getSku());
            purchaseSuccessCallback(purchase);
        }
    };

    /**
     * Only "inapp" purchases are collected. Items still owned from earlier sessions are verified
     * and consumed before any new purchase, and buy runs only when none are owned.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            if (inventory != null) {
                if (inventory.getAllPurchases("inapp").size() > 0) {
                    Log.d(TAG, "There have " + inventory.getAllPurchases().size() + " purchases.");
                    mOwnedPurchases = inventory.getAllPurchases("inapp");
                }
            }

            // Example: if one earlier purchase is still owned, it is re-reported and the order in
            // mOrderInfo is not bought during this session.
            if (mOwnedPurchases != null && mOwnedPurchases.size() > 0) {
                Log.d(TAG, "onQueryInventory: ----handleoenpurchases-----");
                handleOwnedPurchases();
            } else {
                buy(mOrderInfo);
            }
        }
    };

    /**
     * Starts one verification thread per owned purchase. These threads run side by side and share
     * the user-info fields, the progress dialog and msg.
     */
    public void handleOwnedPurchases() {
        Log.d(TAG, "handleOwnedPurchases:" + mOwnedPurchases);
        if (mOwnedPurchases != null) {
            Log.d(TAG, "handleOwnedPurchases:" + mOwnedPurchases.size());
            for (int i = 0; i < mOwnedPurchases.size(); i++) {
                Purchase p = mOwnedPurchases.get(i);
                purchaseSuccessCallback(p);
            }
        }
    }

    /**
     * On success it sets isConsume, sends message 0 with the purchase text and finishes the
     * activity. On failure it calls complain, which also finishes the activity.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null)
                return;

            if (result.isSuccess()) {
                isConsume = true;
                Log.d(TAG, "Consumption successful. Provisioning.");
                if (mHandler != null) {
                    msg = mHandler.obtainMessage(0, purchase.toString());
                    mHandler.sendMessage(msg);
                }
                mActivity.finish();

                Log.d(TAG, "End consumption flow.");
            } else {
                complain("Error while consuming: " + result);
            }
        }
    };


    /**
     * Consumes only when verifyDeveloperPayload accepts the purchase; otherwise nothing happens
     * and no message is sent.
     */
    void consumeProduct(Purchase purchase) {
        Log.d(TAG, "consumeProduct:" + purchase.toString());
        if (purchase != null
            && verifyDeveloperPayload(purchase)) {
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        }

    }

    /**
     * Copies the user's ids and the order's server, role, quantity and callback into fields that
     * the worker thread reads. It runs on every callback, so the current mOrderInfo is always
     * used.
     */
    private void initUserInfo() {
        BPUserInfo ui = BPUserInfo.getInstance();
        uid = ui.getUid();
        token = ui.getToken();
        mac = ui.getMacAddress();
        channelId = ui.getChannelId();
        callbackUrl = mOrderInfo.getCallBackUrl();
        serverId = mOrderInfo.getServerId();
        quantity = mOrderInfo.getQuantity();
        roleId = mOrderInfo.getRoleId();
    }

    /**
     * Verifies one purchase with the server and then ends the flow according to the result code.
     * showLoading runs on the calling thread before the worker thread starts.
     */
    void purchaseSuccessCallback(final Purchase purchase) {
        Log.d(TAG, "purchaseSuccessCallback: " + purchase.toString());

        initUserInfo();

        if (mSkus != null && mSkuPrices != null) {
            int index = 0;
            for (int i = 0; i < mSkus.length; i++) {
                if (purchase.getSku().equals(mSkus[i])) {
                    index = i;
                    break;
                }
            }
            String s = mSkuPrices[index];
        }
        // The total sent to the server comes from the order's own price.
        String price = mOrderInfo.getPrice();
        System.out.println("------price=" + price);
        System.out.println("------GameOrderId=" + purchase.getDeveloperPayload());
        purchase.getOriginalJson();
        final String verifyOrderUri = BPConstant.BP_PATH_PAY_VERIFY_ORDER;
        final String developerPayload = purchase.getDeveloperPayload();
        final String receipt = purchase.getOriginalJson();
        final String skuprice = price;

        showLoading();

        new Thread(new Runnable() {
            public void run() {
                // Looper.prepare lets this worker thread create the toasts shown below, and
                // Looper.loop at the end runs the thread's queue so those toasts can be handled.
                Looper.prepare();
                try {
                    /**
                     *
                     * uid 用户id必填
                     token用户token必填
                     device为设备类型必填，1为安卓，2为苹果
                     deviceId设备号必填
                     orderId订单号必填,googleplay支付的是获取的orderid
                     gameOrderId游戏订单号必填
                     callback回调地址必填
                     channelId渠道id必填
                     serverId游戏服务器id必填
                     roleId游戏角色id必填
                     quantity充值数量必填
                     type支付方式必填
                     productId商品id
                     total订单的总金额
                     receipt购买凭据
                     version版本号
                     bank银行编码
                     attach开发商附加信息
                     sign生成的签名必填
                     */

                    HashMap<String, String> jsonParams = new HashMap<String, String>();
                    jsonParams.put("uid", uid);
                    jsonParams.put("token", token);
                    jsonParams.put("device", "1");
                    jsonParams.put("deviceId", mac);
                    jsonParams.put("orderId", purchase.getOrderId());
                    jsonParams.put("gameOrderId", developerPayload);
                    jsonParams.put("callback", callbackUrl);
                    jsonParams.put("channelId", channelId);
                    jsonParams.put("serverId", serverId + "");
                    jsonParams.put("roleId", roleId);
                    jsonParams.put("quantity", quantity + "");
                    jsonParams.put("type", "5");    // 服务器需要传参数,固定为5
                    jsonParams.put("productId", purchase.getSku());
                    jsonParams.put("total", skuprice);
                    jsonParams.put("receipt", receipt);
                    jsonParams.put("version", "3.3.0");// 服务器需要传参数,固定为3.3.0
                    jsonParams.put("bank", "5");// 服务器需要传参数,固定为5
                    jsonParams.put("itemType", purchase.getItemType());
                    jsonParams.put("gameVersion", (BPUserInfo.getInstance()).getGameVersion());
                    jsonParams.put("attach", mOrderInfo.getAttach());


                    // The signature covers every parameter except itself, because sign is added
                    // only after MD5Utils.getSign has run. A parameter added after this line would
                    // be left unsigned.
                    String sign = MD5Utils.getSign(jsonParams);
                    Log.d(TAG, "purchaseSuccessCallback generate signature sign=" + sign);
                    jsonParams.put("sign", sign);

                    Log.d(TAG, "purchaseSuccessCallback generate  jsonParams");

                    Set<Map.Entry<String, String>> entrys = jsonParams.entrySet();
                    for (Map.Entry<String, String> entry : entrys) {
                        String key = entry.getKey();
                        // the user token is not printed
                        String keyV = "token".equals(key) ? "***" : entry.getValue();
                        System.out.printf("-----key=%s^^^^^^^^keyV=%s---\n", key, keyV);
                    }
                    // Network call, which is kept off the UI thread by running on this worker
                    // thread.
                    String result = BPBasicHttp.sendMsgToServer(verifyOrderUri, jsonParams);

                    Log.d(TAG, "-----purchaseSuccessCallback result=" + result);

                    // The dialog belongs to the UI thread, so it is dismissed there.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HideLoading();

                        }
                    });

                    // Stays -1 when the reply is not JSON or lacks an integer "result". That value
                    // falls through to the final branch and its generic verify-failure toast.
                    int ret = -1;
                    try {
                        JSONObject json = new JSONObject(result);
                        ret = json.getInt("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "----ret: " + ret);
                    // Code 0 and code 30001 end the same way. Subscriptions are reported straight
                    // to the Handler without consuming, while other items are consumed and then
                    // reported from mConsumeFinishedListener.
                    if (ret == 0) {
                        if (purchase.getItemType().equals("subs")) {
                            //如果是自动订阅,则不在这里消耗商品
                            Log.d(TAG, "Consumption successful. Provisioning.");
                            if (mHandler != null) {
                                msg = mHandler.obtainMessage(0, purchase.toString());
                                mHandler.sendMessage(msg);
                            }
                            mActivity.finish();
                        } else {
                            Log.d(TAG, "------服务器验证成功--->>>去消耗物品------");
                            consumeProduct(purchase);
                        }
                    } else if (10001 == ret) {
                        Toast.makeText(mActivity, MResource.findString(mActivity, "bp_err_param_can_not_empty"), Toast.LENGTH_SHORT).show();
                        mActivity.finish();
                    } else if (30001 == ret) {
                        Toast.makeText(mActivity, MResource.findString(mActivity, "bp_err_order_has_finished"), Toast.LENGTH_SHORT).show();
                        if (purchase.getItemType().equals("subs")) {
                            //如果是自动订阅,则不在这里消耗商品
                            Log.d(TAG, "Consumption successful. Provisioning.");
                            if (mHandler != null) {
                                msg = mHandler.obtainMessage(0, purchase.toString());
                                mHandler.sendMessage(msg);
                            }
                            mActivity.finish();
                        } else {
                            Log.d(TAG, "------服务器验证成功--->>>去消耗物品------");
                            consumeProduct(purchase);
                        }

                    } else if (30002 == ret) {
                        Toast.makeText(mActivity, MResource.findString(mActivity, "bp_err_create_order_fail"), Toast.LENGTH_SHORT).show();
                        mActivity.finish();
                    } else if (30003 == ret) {
                        Toast.makeText(mActivity, "Invalid order!", Toast.LENGTH_SHORT).show();
                        mActivity.finish();
                    } else {
                        Toast.makeText(mActivity, MResource.findString(mActivity, "bp_err_verify_order_fail"), Toast.LENGTH_SHORT).show();
                        mActivity.finish();
                    }
                } catch (Exception e) {
                    // Any exception while building, sending or handling the request only logs and
                    // finishes the activity; the Handler receives no message.
                    Log.d(TAG, "-----purchaseSuccessCallback Exception" + e.toString());
                    e.printStackTrace();
                    mActivity.finish();
                }
                Looper.loop();
            }
        }).start();
    }

    /**
     * Passes the activity result on to mHelper. Returns false once onDestroy has set the helper to
     * null, and otherwise whatever the helper reports as handled.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) return false;
        boolean handled = mHelper.handleActivityResult(requestCode,
            resultCode, data);
        return handled;
    }

    /**
     * After this, any listener that is still pending sees mHelper as null and returns without
     * acting.
     */
    public void onDestroy() {
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        // The payload is not checked; every purchase is accepted.
        return true;
    }

    /**
     * Removes subscriptions from the given list in place. Removing through the iterator avoids the
     * ConcurrentModificationException that removing inside a for-each loop would throw.
     */
    void removeOwnedSubscriptionProduct(List<Purchase> ali) {
        Iterator<Purchase> iterator = ali.iterator();
        while (iterator.hasNext()) {
            Purchase purchase = iterator.next();
            if (purchase.getItemType().equals("subs"))
                iterator.remove();
        }
    }

    /**
     * Logs the message, posts a toast to the UI thread and finishes the activity.
     */
    void complain(final String message) {
        Log.e(TAG, "**** BPBilling Error: " + message);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
            }
        });
        mActivity.finish();
    }

    /**
     * Builds and shows the dialog directly, so it must be called on the UI thread.
     */
    public void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Reuses the open dialog when there is one. HideLoading clears the field, so the next call
     * builds a fresh dialog.
     */
    private void showLoading() {
        if (mProgressDialog == null) {
            mProgressDialog = new BPProgressDialog(mActivity).
                setMessage(MResource.findString(mActivity, "ty_verify_google_play_order"));
        }
        mProgressDialog.show();
    }

    private void HideLoading() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
