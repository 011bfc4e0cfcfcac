/*
 * Wraps the WeChat Open SDK for login and sharing through static state. init stores the activity
 * and registers the app; WXLogin and the share methods send requests through the stored IWXAPI;
 * handleIntent passes WeChat's reply to a single event handler. A successful login response saves
 * the openId and logs in to the platform with it, while share responses are only logged.
 */
package com.bp.sdkplatform.util;

import android.app.Activity;
import android.content.Intent;

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.login.BPWechatLoginListener;
import com.bp.sdkplatform.share.TYSharePlatform;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录与分享（微信开放平台 SDK）。init 在初始化配置开启微信登录时调用（appId 为 BPConstant.WX_APP_ID）；
 * 微信的回应经游戏包名下的 wxapi.WXEntryActivity 交给 handleIntent。
 */
public class WXAPI {

	private static final String TAG = "WXAPI";

	/**
	 * Set by init and used by the response handler for preferences, the platform login and toasts.
	 */
	private static Activity mActivity;
	private static IWXAPI mApi;

	public static void init(Activity activity) {
		mActivity = activity;
		mApi = WXAPIFactory.createWXAPI(activity, BPConstant.WX_APP_ID, true);
		mApi.registerApp(BPConstant.WX_APP_ID);
	}

	/**
	 * 微信授权登录，授权结果回到 handleIntent 后以 openId 登录平台。
	 */
	public static void WXLogin() {
		// This method and sendMessage both return early, with only a DEBUG-gated log, if init was
		// never called.
		if (mApi == null) {
			Log.e(TAG, "WXAPI.init has not been called");
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "bpsdk_wx_login";
		mApi.sendReq(req);
	}

	/**
	 * 分享链接，scene 为 TYSharePlatform.WX_PERSON（好友）或 WX_MOMENTS（朋友圈）
	 */
	public static void Share(String url, String title, String description, int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		sendMessage(msg, scene);
	}

	/**
	 * 分享本地图片，scene 同上
	 */
	public static void ShareIMG(String imagePath, int scene) {
		WXImageObject image = new WXImageObject();
		image.imagePath = imagePath;
		sendMessage(new WXMediaMessage(image), scene);
	}

	private static void sendMessage(WXMediaMessage msg, int scene) {
		if (mApi == null) {
			Log.e(TAG, "WXAPI.init has not been called");
			return;
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id of the request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Only WX_MOMENTS selects the timeline; any other scene value, including WX_PERSON, goes
		// to a chat session.
		req.scene = scene == TYSharePlatform.WX_MOMENTS ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		mApi.sendReq(req);
	}

	/**
	 * 由 WXEntryActivity 交来的微信回应
	 */
	public static void handleIntent(Intent intent) {
		// Without init the intent is ignored and no callback fires.
		if (mApi != null) {
			mApi.handleIntent(intent, mEventHandler);
		}
	}

	private static IWXAPIEventHandler mEventHandler = new IWXAPIEventHandler() {
		@Override
		public void onReq(BaseReq req) {
			Log.d(TAG, "request from WeChat, type " + req.getType());
		}

		@Override
		public void onResp(BaseResp resp) {
			if (resp instanceof SendAuth.Resp) {
				// Only ERR_OK goes on to log in; a cancel, a denial or any other code shows the
				// login-failed toast.
				if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
					PrefUtil.setWXOpenId(mActivity, resp.openId);
					// The openId is saved before the platform login, so it stays stored even if
					// that login then fails; the listener below only logs the outcome.
					BPLoginUtil.wxLogin(mActivity, resp.openId, null, mWechatLoginListener);
				} else {
					BPToast.makeText(mActivity, MResource.findString(mActivity, "bp_login_failed"));
				}
			} else {
				Log.d(TAG, "WeChat share result: " + resp.errCode);
			}
		}
	};

	private static BPWechatLoginListener mWechatLoginListener = new BPWechatLoginListener() {
		@Override
		public void onComplete() {
			Log.d(TAG, "wechat login completed");
		}

		@Override
		public void onFailed(String msg) {
			Log.e(TAG, "wechat login failed: " + msg);
		}
	};
}
