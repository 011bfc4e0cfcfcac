/*
 * Runs Sina Weibo authorization as soon as the page is created. On success, the uid is stored in
 * BPUserInfo and in preferences, then used to log in to the platform. Cancellation or failure of
 * the authorization, and each outcome of the platform login, finishes the page.
 */
package com.bp.sdkplatform.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bp.sdkplatform.login.BPSinaLoginListener;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.PrefUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * 新浪微博登录页：微博授权得到 uid 后以 uid 登录平台，结束时关闭本页。
 */
public class TYSinaLoginActivity extends Activity {

	private SsoHandler mSsoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a field because the authorization result can come back through onActivityResult
		// and must reach this same handler.
		mSsoHandler = new SsoHandler(this);
		mSsoHandler.authorize(new WbAuthListener() {
			@Override
			public void onSuccess(Oauth2AccessToken token) {
				String uid = token.getUid();
				BPUserInfo.getInstance().setSinaUserId(uid);
				PrefUtil.setSinaOpenId(TYSinaLoginActivity.this, uid);
				// The page stays open during the platform login, and sinaLoginListener finishes it
				// whatever the outcome.
				BPLoginUtil.sinaLogin(TYSinaLoginActivity.this, uid, null, sinaLoginListener);
			}

			@Override
			public void cancel() {
				finish();
			}

			@Override
			public void onFailure(WbConnectErrorMessage errorMessage) {
				// The error text comes from the Weibo SDK and is shown as given.
				BPToast.makeText(TYSinaLoginActivity.this, errorMessage.getErrorMessage());
				finish();
			}
		});
	}

	private BPSinaLoginListener sinaLoginListener = new BPSinaLoginListener() {
		@Override
		public void onComplete(String userSinaId, String sinaNickName) {
			Log.d("TYSinaLoginActivity", "sina login completed");
			finish();
		}

		@Override
		public void onCancel() {
			finish();
		}

		@Override
		public void onFailed(String exceptionReason) {
			Log.e("TYSinaLoginActivity", "sina login failed: " + exceptionReason);
			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Needed when authorization goes through the Weibo app, whose answer arrives as an
		// activity result.
		mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	}
}
