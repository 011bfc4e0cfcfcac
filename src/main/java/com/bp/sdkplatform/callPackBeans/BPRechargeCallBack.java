/*
 * Holds the Handler a game passes in, so payment code can post its result messages to it.
 */
package com.bp.sdkplatform.callPackBeans;

import android.os.Handler;

/**
 * 充值回调：游戏传入一个Handler，支付结果以消息发回
 * what 0 = 支付成功, 1 = 支付失败, 4 = 取消/未确认
 */
public class BPRechargeCallBack {

	private Handler mHandler;

	public BPRechargeCallBack(Handler handler) {
		this.mHandler = handler;
	}

	public Handler getHandler() {
		return mHandler;
	}
}
