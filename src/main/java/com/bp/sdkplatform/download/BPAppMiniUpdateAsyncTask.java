/*
 * Subclass that passes its context and listener to BPAppUpdataAsyncTask and adds or overrides
 * nothing, so it behaves exactly like its parent.
 */
package com.bp.sdkplatform.download;

import android.content.Context;

import com.bp.sdkplatform.listener.BPInitDidFinishListener;

/**
 * 精简版SDK的升级检测：与 BPAppUpdataAsyncTask 相同的初始化请求、新版本提示和更新包下载。
 */
public class BPAppMiniUpdateAsyncTask extends BPAppUpdataAsyncTask {

	public BPAppMiniUpdateAsyncTask(Context context, BPInitDidFinishListener listener) {
		super(context, listener);
	}
}
