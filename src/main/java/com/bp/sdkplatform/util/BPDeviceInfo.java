/*
 * Reads the device brand and the user-visible Android version from android.os.Build.
 */
package com.bp.sdkplatform.util;

import android.os.Build;

public class BPDeviceInfo {

	/** 设备品牌 */
	public static String getBrand() {
		return Build.BRAND;
	}

	/** 系统版本，例如 "15" */
	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}
}
