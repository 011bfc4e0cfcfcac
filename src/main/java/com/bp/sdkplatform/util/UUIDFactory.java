/*
 * Lazily loads or creates a device id and caches it in a static field; the method is synchronized,
 * so concurrent first calls cannot create two ids.
 */
package com.bp.sdkplatform.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bp.sdkplatform.application.BPApplication;

import java.util.UUID;

/**
 * 设备唯一标识：首次生成一个 UUID，保存在应用的私有配置中，此后一直返回同一个。
 */
public class UUIDFactory {

	private static final String PREFS = "bp_device_id";
	private static final String KEY = "device_id";
	private static String uuid;

	public static synchronized String id() {
		if (uuid == null) {
			BPApplication app = BPApplication.getInstance();
			SharedPreferences pref = app == null ? null : app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			// Before the Application exists, no preferences are read or written, and the new id
			// lives only in memory for this process.
			uuid = pref == null ? null : pref.getString(KEY, null);
			if (uuid == null) {
				uuid = UUID.randomUUID().toString();
				if (pref != null) {
					pref.edit().putString(KEY, uuid).commit();
				}
			}
		}
		return uuid;
	}
}
