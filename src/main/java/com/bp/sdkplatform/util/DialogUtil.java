/*
 * Each DialogUtil instance owns at most one progress dialog, built on the first showLoading with
 * that call's context; hideLoading drops it, so the next show builds a new one.
 */
package com.bp.sdkplatform.util;

import android.content.Context;

import com.bp.sdkplatform.widget.BPProgressDialog;

/**
 * 加载中对话框：重复 showLoading 只更新同一个对话框的文字；没有显示时 hideLoading 什么也不做。
 */
public class DialogUtil {

	private BPProgressDialog mDialog;

	public void showLoading(Context ctx, String message) {
		if (mDialog == null) {
			mDialog = new BPProgressDialog(ctx);
		}
		mDialog.setMessage(message);
		mDialog.show();
	}

	public void hideLoading() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
