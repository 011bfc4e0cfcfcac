/*
 * Fetches the current user's profile on BPThreadPool and hands the raw response string to the
 * caller's Handler as msg.obj. parseResult reads that JSON and copies a few profile fields into
 * the BPUserInfo singleton. The two steps are linked only through the caller, who receives the
 * message and passes its string on.
 */
package com.bp.sdkplatform.util;

import android.os.Handler;

import com.bp.sdkplatform.constant.BPConstant;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户资料：向服务器请求，并把结果填入 BPUserInfo。
 */
public class BPUserHttpUtil {

	/** 后台请求当前用户的资料，把原始返回以 what 发给 handler。失败只打印。 */
	public static void requestUserInfo(final Handler handler, final int what) {
		BPThreadPool.add(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "user");
					params.put("operation", "getUserInfo");
					// uid and token are read when the task runs, not when requestUserInfo was
					// called, so values changed in between are the ones sent.
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("token", BPUserInfo.getInstance().getToken());
					String result = BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_LOGIN, params);
					// The message is handled on the Handler's own thread. On any exception no
					// message is sent, so the caller hears nothing back.
					handler.obtainMessage(what, result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** result 为 0 时，把 userInfo 中的昵称、性别、邮箱、头像填入 BPUserInfo。 */
	public static void parseResult(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Invalid JSON or a missing "result" key throws; the exception is printed and
			// BPUserInfo is left unchanged.
			if (jsonObject.getInt("result") != 0) {
				return;
			}
			JSONObject info = jsonObject.getJSONObject("userInfo");
			BPUserInfo user = BPUserInfo.getInstance();
			// optString keeps the current value when a key is absent, so userInfo {"nickname":"a"}
			// changes only nickName. Each field is written separately, so a concurrent reader may
			// see some fields updated and others not yet.
			user.nickName = info.optString("nickname", user.nickName);
			user.sex = info.optString("sex", user.sex);
			user.email = info.optString("email", user.email);
			user.userPicUrl = info.optString("image", user.userPicUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
