/*
 * Sets no content view and calls finish() right after super.onCreate, so it leaves nothing on
 * screen.
 */
package com.bp.sdkplatform.push;

import android.app.Activity;
import android.os.Bundle;

/**
 * 点击消息通知时叠在游戏启动页之上的无界面 Activity：立即结束，让游戏回到前台。
 */
public class BPClickNoViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
