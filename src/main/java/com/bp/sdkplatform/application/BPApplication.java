/*
 * Keeps a static reference to itself and its package name, both set in onCreate, so code without a
 * Context can reach them; both are null until onCreate has run.
 */
package com.bp.sdkplatform.application;

import android.app.Application;

/**
 * SDK 的 Application：保存自身实例与包名（PrefUtil 的配置文件名）。
 */
public class BPApplication extends Application {

	public static String packName;
	private static BPApplication instance;

	public static BPApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		packName = getPackageName();
	}
}
