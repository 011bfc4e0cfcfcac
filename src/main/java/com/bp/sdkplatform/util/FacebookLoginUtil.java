/*
 * Runs a Facebook login for a host activity and hands the Facebook user id to the platform's own
 * login. The constructor registers one callback with the shared LoginManager through a
 * CallbackManager, which the host activity gets from getCallbackManager() to pass its activity
 * results back to the SDK. login() drops any current token, shows a loading dialog and asks for
 * the public_profile permission. On success the user id is saved and sent to BPLoginUtil.fbLogin
 * with facebookListener. A Facebook cancel or error, and each outcome of facebookListener, hides
 * the dialog and finishes the activity.
 */
package com.bp.sdkplatform.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import com.bp.sdkplatform.login.TYFBLoginListener;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class FacebookLoginUtil {
	private static final String TAG = "FacebookLoginUtil";
	private LoginManager loginManager;
	/**
	 * Starts empty and is replaced in the constructor by a fixed-size list holding only
	 * public_profile, which login() passes to the SDK.
	 */
	private List<String> permissions = Collections.emptyList();
	private CallbackManager callbackManager;
	private Activity activity;
   
	// 加载框
	private DialogUtil mDialogUtil = null;

	/**
	 * Facebook user id from the last token or Graph reply handled; loginSDK and getLoginInfo both
	 * overwrite it.
	 */
	private String openId;

	public FacebookLoginUtil(Activity activity) {
		this.activity = activity;
		mDialogUtil = new DialogUtil();
		callbackManager = CallbackManager.Factory.create();
		// Registering here puts the callback in place before login() can start a request; results
		// reach it only through callbackManager.
		getLoginManager().registerCallback(callbackManager, 
				new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				mDialogUtil.hideLoading();
				// 获取AccessToken
				AccessToken accessToken = loginResult.getAccessToken();
				Log.d(TAG, "---->> FacebookLoginUtil onSuccess(), AccessToken: "
								+ AccessToken.getCurrentAccessToken());
				  
				// 根据accesstoken登录游戏平台
				loginSDK(accessToken);
			}
		
			@Override
			public void onCancel() {
				mDialogUtil.hideLoading();
				Log.d(TAG, "---->> FacebookLoginUtil onCancel()");
				// Cancel and error both end the activity, so one instance serves a single login
				// attempt.
				activity.finish();
			}
		
			@Override
			public void onError(FacebookException error) {
				mDialogUtil.hideLoading();
				Log.d(TAG, "---->> FacebookLoginUtil onError(), error: " + error.toString());
				BPToast.makeText(activity, error.toString());
				activity.finish();
			}
		});
		// 设置读取权限为public_profile
		permissions = Arrays.asList("public_profile");
	}

	  /**
	   * The old session is cleared before the loading dialog appears and the permission request
	   * starts.
	   */
	  public void login() {
		  logout();
	      mDialogUtil.showLoading(activity, activity.getString(MResource.findString(activity, "bp_cy_loading")));
	      getLoginManager().logInWithReadPermissions(activity, permissions);
	  }
	
	  private void logout() {
		  try {
	          if (AccessToken.getCurrentAccessToken() != null) {
	        	  getLoginManager().logOut();
	          }
	      } catch (Exception e) {
	          e.printStackTrace();
	      }
	  }

	  /**
	   * Takes the user id straight from the token, with no Graph request; a null id skips the
	   * platform login and leaves the activity open.
	   */
	  private void loginSDK(final AccessToken accessToken) {
		  Log.d(TAG, "---->> loginSDK(), facebook userid: " + accessToken.getUserId());
		  openId = accessToken.getUserId();
		  if (openId != null) {
			  BPUserInfo.getInstance().setFBOpenId(openId);
			  PrefUtil.setFBOpenId(activity, openId);
			  Log.d("Joe", "facebook openId: " + openId);
			  // A second loading dialog covers the platform login, since onSuccess already hid the
			  // first; facebookListener hides this one.
			  mDialogUtil.showLoading(activity,
					  activity.getString(MResource.findString(activity, "bp_login_loginning")));
			  BPLoginUtil.fbLogin(activity, openId, null, facebookListener);
		  }
	  }

	  /**
	   * Alternative to loginSDK that asks the Graph API for the profile and takes the id from the
	   * JSON reply; nothing happens when the reply object is null.
	   */
	  public void getLoginInfo(AccessToken accessToken) {
		  Log.d(TAG, "---->> FacebookLoginUtil getLoginInfo() called");
		  GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				if (object != null) {
					Log.d(TAG, "---->> FacebookLoginUtil facebookInfo: " + object.toString());
					openId = object.optString("id");
					if (openId != null) {
						BPUserInfo.getInstance().setFBOpenId(openId);
						PrefUtil.setFBOpenId(activity, openId);
						Log.d("Joe", "facebook openId: " + openId);
						mDialogUtil.showLoading(activity, "登陆中..");
						BPLoginUtil.fbLogin(activity, openId, null, facebookListener);
					}
				}
			}
		  });

		  // 接口参数使用
		  Bundle parameters = new Bundle();
		  // Of these fields only id is read in the callback above.
		  parameters.putString("fields",
		      "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
		  request.setParameters(parameters);
		  request.executeAsync();
	  }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Fetches the SDK singleton on first use and keeps it in the field.
     */
    private LoginManager getLoginManager() {
        if (loginManager == null) {
        	loginManager = LoginManager.getInstance();
        }
        return loginManager;
    }
	
	/**
	 * Lets the host close the flow from its back handler, hiding any open dialog first.
	 */
	public void onBackPressed() {
		Log.d(TAG, "---->> onBackPressed() called");
		mDialogUtil.hideLoading();
		activity.finish();
	}
	
	// 获取应用的KeyHash值
	public void getKeyHashValue(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            int i = 0;
            for (Signature signature : info.signatures) {
				i++;
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// Base64.DEFAULT ends the encoded text with a newline.
				final String KeyHash = android.util.Base64.encodeToString(md.digest(), android.util.Base64.DEFAULT);
				Log.e("获取应用KeyHash", "KeyHash: " + KeyHash);
			}
        } catch (Exception e) {
        	
        }
    }

	/**
	 * Receives the platform login result; all three outcomes hide the dialog and finish the
	 * activity.
	 */
	public TYFBLoginListener facebookListener = new TYFBLoginListener() {
		@Override
		public void onFailed(String exceptionReason) {
			Log.e("Joe", "FBlogin_onFailed: " + exceptionReason);
			mDialogUtil.hideLoading();
			activity.finish();
		}

		@Override
		public void onComplete(String userId, String nickName) {
			mDialogUtil.hideLoading();
			activity.finish();

		}
		@Override
		public void onCancel() {
			mDialogUtil.hideLoading();
			activity.finish();
			Log.d("Joe", "FBlogin canceled.");
		}
	};
}
