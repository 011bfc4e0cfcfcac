/*
 * Hosts BPCyRechargeView for one order taken from the intent. On each resume it asks the view to
 * check the result of a Wechat payment, if BPPlatformEntry reports that one is in progress.
 */
package com.bp.sdkplatform.activity;

import android.app.Activity;
import android.os.Bundle;

import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.payplatform.BPOrderInfo;
import com.bp.sdkplatform.view.BPCyRechargeView;

/**
 * 网页收银台（支付宝、微信、平台币兑换）：承载 BPCyRechargeView。
 * 从微信支付返回时查询订单支付结果。
 */
public class BPPayActivity extends Activity {

    private BPCyRechargeView mRechargeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BPOrderInfo orderInfo = getIntent().getParcelableExtra("orderInfo");
        mRechargeView = new BPCyRechargeView(this);
        setContentView(mRechargeView);
        mRechargeView.init(orderInfo, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs when the user comes back from the Wechat app; the check happens only
        // while a Wechat payment is flagged as in progress.
        if (BPPlatformEntry.getInstance().isWechatPaying()) {
            mRechargeView.verifyWechatPayResult();
        }
    }
}
