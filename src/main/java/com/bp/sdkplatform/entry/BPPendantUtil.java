/*
 * Forwards hide and "new"-badge requests to the TYPendantUtil singleton, which owns the floating
 * pendant view. This class keeps only its own lazily created singleton.
 */
package com.bp.sdkplatform.entry;

import android.content.Context;

/**
 * 挂件的隐藏与新消息标记；挂件本身由 TYPendantUtil 显示和移除。
 */
public class BPPendantUtil {

	private static BPPendantUtil instance;

	public static synchronized BPPendantUtil getInstance() {
		if (instance == null) {
			instance = new BPPendantUtil();
		}
		return instance;
	}

	/**
	 * Has no effect before the pendant is first shown or after it is removed, because hidePendant
	 * only acts when a view exists.
	 */
	public void BPHidePendantWindow(Context context) {
		TYPendantUtil.getInstance().hidePendant();
	}

	/** 有新消息：挂件上显示 "new" */
	public void BPPendantShowNew(Context context) {
		// The flag is stored even if no pendant exists yet, so the badge appears when
		// TYShowPendantWindow later creates or reshows it.
		TYPendantUtil.getInstance().setNew(true);
	}

	/** 消息已看过：去掉 "new" */
	public void BPPendantDestroyNew(Context context) {
		TYPendantUtil.getInstance().setNew(false);
	}
}
