/*
 * Lazily created singleton whose only method opens the dialer with a number already filled in.
 */
package com.bp.sdkplatform.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BPTradeUtils {

	private static BPTradeUtils instance;

	public static synchronized BPTradeUtils getInstance() {
		if (instance == null) {
			instance = new BPTradeUtils();
		}
		return instance;
	}

	/** 打开拨号界面并填入号码 */
	public void phoneCall(String phoneNumber, Context context) {
		// ACTION_DIAL only fills in the number and leaves the call to the user, so no CALL_PHONE
		// permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
		if (!(context instanceof Activity)) {
			// Starting an activity from a non-Activity context requires NEW_TASK; an Activity
			// context keeps the dialer in the current task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
