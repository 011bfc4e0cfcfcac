package com.bp.sdkplatform.util;

import android.content.Context;

/**
 * 广告 id（Google Play 服务）。Play services cannot be had here, so every query fails and the
 * caller falls back to UUIDFactory.
 */
public class AdvertisingIdClient {

	public static final class AdInfo {
		private final String id;

		AdInfo(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
		throw new IllegalStateException("Google Play services not available");
	}
}
