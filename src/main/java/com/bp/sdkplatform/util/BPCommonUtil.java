/*
 * Static helpers for input checks, locale mapping, dp conversion and a few platform queries.
 * checkPwd and checkUserName also show a Toast through BPToast when they reject input.
 */
package com.bp.sdkplatform.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

public class BPCommonUtil {

	/** 手机号码：7 到 15 位数字 */
	public static boolean VerifyPhone(String phone) {
		// matches requires the whole string to fit: "+1234567" fails on the plus sign, and
		// "123456" fails for having six digits.
		return phone != null && phone.matches("\\d{7,15}");
	}

	/** 服务器语言：0 简体，1 繁体，2 英文，3 日文 */
	public static int getSystemLanguage(Context context) {
		// Only the country is read, not the language: zh_HK gives "HK" and so 2, as does en_GB.
		String country = context.getResources().getConfiguration().locale.getCountry();
		if ("CN".equals(country)) {
			return 0;
		} else if ("TW".equals(country)) {
			return 1;
		} else if ("JP".equals(country)) {
			return 3;
		}
		return 2;
	}

	/** 密码须为 6-18 位且不含空白，不合法时提示。 */
	public static boolean checkPwd(Context context, String pwd) {
		// \S{6,18} rejects any whitespace inside, as in "abc 123", as well as lengths under 6 or
		// over 18.
		if (pwd == null || !pwd.matches("\\S{6,18}")) {
			BPToast.makeText(context, MResource.findString(context, "bp_common_password_illegal"));
			return false;
		}
		return true;
	}

	/** 账号不能为空，为空时提示。 */
	public static boolean checkUserName(Context context, String userName) {
		// Whitespace-only names are rejected, but an accepted name is not trimmed here.
		if (userName == null || userName.trim().length() == 0) {
			BPToast.makeText(context, MResource.findString(context, "bp_common_account_empty"));
			return false;
		}
		return true;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive results to the nearest pixel: 3 dp at density
		// 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 未传渠道号时使用默认渠道号 */
	public static void initChannelId(Context context, String defaultChannel) {
		// Sets the channel id unconditionally, replacing any value already held.
		BPUserInfo.getInstance().setChannelId(defaultChannel);
	}

	/** 运维初始化 */
	public static void openBigCommit(String channelId) {
		Log.d("bpsdk", "openBigCommit channelId=" + channelId);
	}

	/** startActivity 之后调用：新界面自下滑入 */
	public static void setActivityAnim(Context context) {
		// Non-Activity contexts get no animation. The call must come right after startActivity to
		// affect that transition.
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(MResource.findAnim(context, "bp_slide_in_from_bottom"),
					MResource.findAnim(context, "bp_no_change_animation"));
		}
	}

	public static boolean isHaveGooglePlay(Context context) {
		try {
			// Only checks that the Play Store package is installed; it does not look at Play
			// services.
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 游客账号为 ty 加数字 */
	public static boolean isTYGuestAccount(String name) {
		// Locale.US keeps lowercasing independent of the device language. "TY123" counts as a
		// guest account; "ty" and "ty12a" do not.
		return name != null && name.toLowerCase(Locale.US).matches("ty\\d+");
	}

	/** 账号只能由字母、数字、下划线组成 */
	public static boolean verifyAccount(String account) {
		// Accepts only ASCII letters, digits and underscore, and needs at least one character, so
		// "" and "user-1" both fail.
		return account != null && account.matches("[A-Za-z0-9_]+");
	}
}
