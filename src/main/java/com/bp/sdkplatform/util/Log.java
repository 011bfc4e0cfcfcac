/*
 * Wraps android.util.Log so that every level (d, e, i, v, w) stays silent unless the public static
 * DEBUG flag is set; the flag is read on each call, so changing it takes effect at once.
 */
package com.bp.sdkplatform.util;

/**
 * SDK 日志：只有 DEBUG 打开时（BPSetLog）才输出到 android.util.Log。
 */
public class Log {

	public static boolean DEBUG = false;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.e(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.v(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.w(tag, msg);
		}
	}
}
