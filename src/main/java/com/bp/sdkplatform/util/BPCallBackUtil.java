/*
 * Process-wide singleton holding one recharge callback. Setting a callback replaces whatever was
 * stored before, and get returns null until one is set. Only getInstance is synchronized; the
 * field itself has no synchronization.
 */
package com.bp.sdkplatform.util;

import com.bp.sdkplatform.callPackBeans.BPRechargeCallBack;

/**
 * 保存游戏传入的充值回调，供支付界面取用。
 */
public class BPCallBackUtil {

	private static BPCallBackUtil instance;
	private BPRechargeCallBack rechargeCallBack;

	public static synchronized BPCallBackUtil getInstance() {
		if (instance == null) {
			instance = new BPCallBackUtil();
		}
		return instance;
	}

	public BPRechargeCallBack getRechargeCallBack() {
		return rechargeCallBack;
	}

	public void setRechargeCallBack(BPRechargeCallBack rechargeCallBack) {
		this.rechargeCallBack = rechargeCallBack;
	}
}
