/*
 * Takes the intent WeChat opens this activity with, passes it to WXAPI.handleIntent, and finishes
 * at once so nothing stays on screen.
 */
package com.sdk.skppb.sdkjar.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.bp.sdkplatform.util.WXAPI;

/**
 * 微信回调入口（微信按 "应用包名.wxapi.WXEntryActivity" 找到它）：把微信的回应交给 WXAPI，然后关闭。
 */
public class WXEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPI.handleIntent(getIntent());
		finish();
	}
}
