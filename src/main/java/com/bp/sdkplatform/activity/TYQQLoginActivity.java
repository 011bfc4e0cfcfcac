/*
 * Signs the user in with Tencent QQ and then logs into the platform with the QQ openid, finishing
 * itself once either step ends. onCreate calls qqLogin. If the session is valid, qqLogin reloads
 * the cached session and reads its openid; otherwise it starts mTencent.login with loginListener.
 * The interactive result comes back through onActivityResult into Tencent.onActivityResultData and
 * then BaseUiListener, which stores the token, expiry and openid before calling
 * BPLoginUtil.qqLogin. That login's outcome reaches qqLoginListener, and both of its callbacks
 * finish the activity.
 */
package com.bp.sdkplatform.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.login.BPQQLoginListener;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.DialogUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.PrefUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class TYQQLoginActivity extends Activity {

	/**
	 * Static, so the Tencent instance created lazily here is shared by all instances of this
	 * activity.
	 */
	public static Tencent mTencent;
	private Context mContext;
	private DialogUtil mDialogUtil = null;
	private String openId = null;
	IUiListener loginListener = new BaseUiListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		if (mTencent == null) {
			mTencent = Tencent.createInstance(BPConstant.QQ_APP_ID, getApplicationContext());
		}
		
		qqLogin();
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d("Joe", "----->>TYQQLoginActivity:  onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);
	}
	
	
	/**
	 * qq登录
	 */
	public void qqLogin() {
		// Repeated here so qqLogin also works when it is called without going through onCreate.
		if (mTencent == null) {
			mTencent = Tencent.createInstance(BPConstant.QQ_APP_ID, getApplicationContext());
		}

		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "all", loginListener);
			Log.d("joe", "mTencent isSessionValid() isvalid = " + mTencent.isSessionValid());
		} else {
			
			//直接从 session cache里取openid去auth自己的服务器
			JSONObject jsonObject = mTencent.loadSession(BPConstant.QQ_APP_ID);
			Log.d("joe", "Tencent session cache loaded");
        	// The cached session is loaded back into the instance, and only its openid is used for
        	// the platform login.
        	mTencent.initSessionCache(jsonObject);
        	try {
				// A cache without "openid" throws here, and the activity finishes without
				// attempting the platform login.
				openId = jsonObject.getString("openid");
				BPUserInfo.getInstance().setQqOpenId(openId);
				PrefUtil.setQQOpenId(mContext, openId);
				BPLoginUtil.qqLogin(mContext, openId, null, qqLoginListener);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d("joe", "get sessioncache openid failed");
				finish();
			}
		}
	}

	private class BaseUiListener implements IUiListener {
		@Override
		public void onCancel() {
			Log.d("joe", "----->>onCancel()");
			finish();
		}

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				BPToast.makeText(mContext, R.string.ty_qq_auth_open_id_failed);
				finish();
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			// An empty JSON object is treated the same as a null response: a toast is shown and
			// the activity finishes.
			if (null != jsonResponse && jsonResponse.length() == 0) {
				BPToast.makeText(mContext, R.string.ty_qq_auth_open_id_failed);
				finish();
				return;
			}
			Log.d("joe", "----->>onComplete()");
			doComplete(jsonResponse);
		}

		protected void doComplete(JSONObject valus) {
			Log.d("joe", "----->>doComplete()");
			initOpenidAndToken(valus);
			// initOpenidAndToken finishes the activity when parsing fails, and this check then
			// skips the platform login.
			if (!isFinishing()) {
				BPLoginUtil.qqLogin(mContext, openId, null, qqLoginListener);
			}
		}

		@Override
		public void onError(UiError e) {
			Log.d("joe", "onErro: " + e.errorDetail);
			BPToast.makeText(mContext, R.string.ty_qq_auth_open_id_failed);
			finish();
		}
	}

	/**
	 * 初始化用户数据
	 * 
	 * @param jsonObject
	 */
	private void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			// openId is assigned before the emptiness check, so doComplete still uses it even when
			// the token or expiry is empty.
			openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
				// The token, expiry and openid are stored only when all three are non-empty.
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
				BPUserInfo.getInstance().setQqOpenId(openId);
				PrefUtil.setQQOpenId(mContext, openId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * qq登录回调
	 */
	public BPQQLoginListener qqLoginListener = new BPQQLoginListener() {
		@Override
		public void onFailed(String exceptionReasion) {
			Log.d("onFailed", exceptionReasion);
			finish();
		}
		
		@Override
		public void onComplete(String openSdkId, String nickName) {
			Log.d("joe", "----->> QQLogin Sussessed.");
			finish();
		}

	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("joe", "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
		// Only results with this request code are forwarded to the Tencent SDK, which delivers
		// them to loginListener.
		if (requestCode == 11101) {
			Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
