/*
 * Starts Facebook login through FacebookLoginUtil in onCreate, forwards activity results to its
 * callback manager and lets it decide what back does.
 */
package com.bp.sdkplatform.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bp.sdkplatform.util.FacebookLoginUtil;

/**
 * Facebook 登录页：由 FacebookLoginUtil 完成登录并在结束时关闭本页。
 */
public class TYFacebookLoginActivity extends Activity {

	private FacebookLoginUtil mFacebookLoginUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFacebookLoginUtil = new FacebookLoginUtil(this);
		mFacebookLoginUtil.login();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook SDK returns its login result as an activity result, so this forwarding lets
		// the callback manager see it.
		mFacebookLoginUtil.getCallbackManager().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back closes the page only if FacebookLoginUtil does so.
		mFacebookLoginUtil.onBackPressed();
	}
}
