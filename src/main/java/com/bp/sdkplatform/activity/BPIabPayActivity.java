/*
 * Hosts a store purchase. onCreate unpacks the order, public key and sku and price arrays from the
 * intent extras and hands them to BPBillingManager, together with the recharge callback's handler.
 * Store activity results go to the manager first, and onDestroy is forwarded to it.
 */
package com.bp.sdkplatform.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bp.sdkplatform.billing.BPBillingManager;
import com.bp.sdkplatform.payplatform.BPOrderInfo;
import com.bp.sdkplatform.util.BPCallBackUtil;

/**
 * 谷歌商店应用内支付：用传入的订单、商品和公钥运行 BPBillingManager，
 * 商店购买界面的结果经 onActivityResult 交给它；它处理完后关闭本界面。
 */
public class BPIabPayActivity extends Activity {

    private BPBillingManager mBillingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // The order is a Parcelable of an SDK class, so the bundle needs that class's loader to
        // rebuild it.
        bundle.setClassLoader(BPOrderInfo.class.getClassLoader());
        BPOrderInfo orderInfo = bundle.getParcelable("orderInfo");
        mBillingManager = new BPBillingManager(this, bundle.getString("PublicKey"), orderInfo,
                bundle.getStringArray("skus"), bundle.getStringArray("prices"),
                BPCallBackUtil.getInstance().getRechargeCallBack().getHandler());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results the manager reports as not handled reach the default handling.
        if (!mBillingManager.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        mBillingManager.onDestroy();
        super.onDestroy();
    }
}
