/*
 * Stores SDK settings, login and payment switches, third-party open ids and customer-service
 * details in one private SharedPreferences file named by BPApplication.packName. The
 * Context-taking getters and setters each read or write one fixed key and supply their own default
 * when the key is absent. The setPref and getPref overloads do the same for any key through the
 * application instance instead of a passed Context. Every write uses commit(), so the value is on
 * disk when the setter returns. Since all methods share one file, a key written as one type must
 * be read back with the matching getter.
 */
package com.bp.sdkplatform.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bp.sdkplatform.application.BPApplication;

/**
 * Has only static members; each call asks for the preferences again, and the platform hands back
 * the same cached SharedPreferences object for a given name within a process.
 */
public class PrefUtil {
	/**
	 * Key names in the preferences file; changing one of these strings leaves data saved under the
	 * old name unreachable.
	 */
	public static final String STATUS = "status";
	public static final String LANGUAGE = "language";
	private static final String AUTO = "auto";
	public static final String WEBSITE = "website";
	/**
	 * Key read and written by setCsPhone and getCsPhone.
	 */
	private static final String phone = "phone";
	public static final String QQOPENID = "qq_open_id";
	public static final String SINAOPENID = "sina_open_id";
	public static final String WXOPENID = "wx_open_id";
	public static final String FBOPENID = "fb_open_id";
	public static final String GOOGLEID = "google_id";
	public static final String GAMEVERSION = "gameVersion";
	public static final String ONLINESTATUS = "status_online";
	public static final String TESTSTATUS = "status_test";
	public static final String COMMUNITYURL = "community_url";
	public static final String LOGINNORMAL = "login_normal";
	public static final String customerService = "nav_customer_service";
	public static final String bbs = "nav_bbs";
	public static final String me = "nav_me";
	public static final String msg = "nav_msg";
	public static final String raiders = "nav_raiders";
	public static final String KEFUQQ = "kefu_qq";
	public static final String KEFUPHONE = "kefu_phone";
	/**
	 * Int key used by setAutoLoginThird and getAutoLoginThird.
	 */
	private static final String AUTOLOGIGTHIRD = "auto_login_third";
	private static final int AUTO_LOGIN_THIRD_BY_QQ = 1;
	private static final int AUTO_LOGIN_THIRD_BY_SINA = 2;
	/**
	 * Int key where 0 means third-party login and 1 means not; see setIsLoginThird.
	 */
	private static final String ISTHIRD = "isloginthird";
	public static final String PAYPAL = "pay_paypal";
	/**
	 * Held as a boolean, unlike string flags such as LOGINQQ.
	 */
	public static final String ISSHOWBINDPHONEWINDOW = "show_bindphone";
	public static final String LOGINQQ = "login_qq";
	public static final String LOGINWEIBO = "login_weibo";
	public static final String LOGINWX = "login_wx";
	public static final String LOGINEMAIL = "login_email";
	public static final String LOGINPHONE = "login_phone";
	public static final String AUTOMSGREPLY = "auto_msg_reply";
	public static final String AUTOMSGCONTETN = "auto_msg_content";
	public static final String LOGINFB = "login_fb";
	public static final String LOGINGOOGLE = "login_google";
	public static final String LOGINGUEST = "login_guest";
	public static final String UPDATEABLE = "updateable";
	public static final String VOUCHERNUM = "voucher_num";
	public static final String LANGUAGEENGLISH = "language_english";
	public static final String LANGUAGESIMPLECHINESE = "language_simple_chinese";
	public static final String GUESTACCOUNT = "guest_account";
	public static final String changeAccountUrl = "changeAccountUrl";

	/**
	 * String flag keys for the payment switches read by isPayByIab and isPayByAliPal.
	 */
	public static final String IABPAY = "pay_aibpay";
	public static final String ALIPAY = "pay_alipay";

	/**
	 * Stores the guest account text as given; getGusetAccount returns ty_guest_account until this
	 * is called.
	 */
	public static void setGuestAccount(Context context, String guest) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		pref.edit().putString(GUESTACCOUNT, guest).commit();
	}

	public static String getGusetAccount(Context context) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		return pref.getString(GUESTACCOUNT, "ty_guest_account");
	}

	/**
	 * Switches are kept as strings: a missing key defaults to true, and only the exact text true
	 * enables, so true reads as enabled while TRUE or 1 read as disabled.
	 */
	public static boolean isLoginByQQ(Context context) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		String status = pref.getString(LOGINQQ, "true");
		return "true".equals(status);

	}

	/**
	 * Takes a string, not a boolean, so callers must pass exactly true to keep the switch on.
	 */
	public static void setLoginByQQ(Context context, String login_qq) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		pref.edit().putString(LOGINQQ, login_qq).commit();
	}

	public static boolean isLoginByWEIBO(Context context) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		String status = pref.getString(LOGINWEIBO, "true");
		return "true".equals(status);
	}

	public static void setLoginByWEIBO(Context context, String login_weibo) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		pref.edit().putString(LOGINWEIBO, login_weibo).commit();
	}

	/**
	 * Same string-flag pattern as setLoginByQQ, for the Facebook switch.
	 */
	public static void setLoginByFB(Context context, String login_fb) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		pref.edit().putString(LOGINFB, login_fb).commit();
		
	}

	public static boolean isLoginByFB(Context context) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		String status = pref.getString(LOGINFB, "true");
		return "true".equals(status);
	}
	
	public static void setLoginByGoogle(Context context, String login_google) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		pref.edit().putString(LOGINGOOGLE, login_google).commit();
		
	}

	public static boolean isLoginByGoogle(Context context) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		String status = pref.getString(LOGINGOOGLE, "true");
		return "true".equals(status);
	}

	public static void setLoginByWx(Context context, String login_wx) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		pref.edit().putString(LOGINWX, login_wx).commit();
	}

	public static boolean isLoginByWx(Context context) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		String status = pref.getString(LOGINWX, "true");
		return "true".equals(status);

	}

	/**
	 * The PayPal and Alipay switches read as enabled when never set.
	 */
	public static boolean isPayByPal(Context context) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		String status = pref.getString(PAYPAL, "true");
		return "true".equals(status);
	}
	
	public static void setPayByPal(Context context, String retult){
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		pref.edit().putString(PAYPAL, retult).commit();
	}
	
	public static boolean isPayByAliPal(Context context) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		String status = pref.getString(ALIPAY, "true");
		return "true".equals(status);
	}
	
	public static  void setPayByAliPal(Context context, String retult) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		pref.edit().putString(ALIPAY, retult).commit();
	}
	
	/**
	 * Unlike the other pay switches this defaults to false, so in-app billing stays off until
	 * setPayByIab stores true.
	 */
	public static boolean isPayByIab(Context context) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		String status = pref.getString(IABPAY, "false");
		return "true".equals(status);
	}
	
	public static void setPayByIab(Context context, String result) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		pref.edit().putString(IABPAY, result).commit();
	}
	
	public static void setShowBindPhone(Context context, boolean show){
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		pref.edit().putBoolean(ISSHOWBINDPHONEWINDOW, show).commit();
	}
	
	/**
	 * Defaults to true, so the bind-phone window shows until setShowBindPhone stores false.
	 */
	public static boolean isShowBindPhone(Context context) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		return pref.getBoolean(ISSHOWBINDPHONEWINDOW, true);
	}

	public static void setLanguage(Context context, int language){
		SharedPreferences pref = context.getSharedPreferences(
				BPApplication.packName, Context.MODE_PRIVATE);
		pref.edit().putInt(LANGUAGE, language).commit();
	}
	
	/**
	 * Returns 0 when no language was stored.
	 */
	public static int getLanguage(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				BPApplication.packName, Context.MODE_PRIVATE);
		return pref.getInt(LANGUAGE,0);
	}

	public static void setStatus(Context context, int status) {
		SharedPreferences pref = context.getSharedPreferences(
				BPApplication.packName, Context.MODE_PRIVATE);
		pref.edit().putInt(STATUS, status).commit();
	}

	/**
	 * Returns 1 when no status was stored.
	 */
	public static int getStatus(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				BPApplication.packName, Context.MODE_PRIVATE);
		return pref.getInt(STATUS, 1);
	}
	
	public static void setGameVersion(Context context, String version) {
		SharedPreferences pref = context.getSharedPreferences(
				BPApplication.packName, Context.MODE_PRIVATE);
		pref.edit().putString(GAMEVERSION, version).commit();
	}

	/**
	 * Returns 0.0.0 when no version was stored.
	 */
	public static String getGameVersion(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				BPApplication.packName, Context.MODE_PRIVATE);
		return pref.getString(GAMEVERSION, "0.0.0");
	}
	
	public static void setCommunityUrl(Context context, String url) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		pref.edit().putString(COMMUNITYURL, url).commit();
	}
	
	/**
	 * Returns an empty string when no URL was stored.
	 */
	public static String getCommunityUrl(Context context) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		return pref.getString(COMMUNITYURL, "");
	}
	
	public static void setUpdateable(Context context, int updateable) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		pref.edit().putInt(UPDATEABLE, updateable).commit();
	}
	
	/**
	 * Returns -1 when nothing was stored.
	 */
	public static int getUpdateable(Context context) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		return pref.getInt(UPDATEABLE, -1);
	}
	// 设置游戏自动登錄狀態

	public static boolean isAutoLogin(Context context) {
		// Auto login is on only when the stored string is exactly true; setAutoFalse writes an
		// empty string, the same as the default, so a cleared value and one never set both read
		// false.
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		String str = pref.getString(AUTO, "");
		return "true".equals(str);
	}

	public static void setAutoFalse(Context context) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		pref.edit().putString(AUTO, "").commit();
	}
	public static void setAutoTrue(Context context){
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		pref.edit().putString(AUTO, "true").commit();
	}
	// 获得通用key 需要输入key
	public static String getKey(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(
				BPApplication.packName, Context.MODE_PRIVATE);
		return pref.getString(key, "");
	}

	// 获得当前是否是第三方登錄

	public static boolean getIsLoginThird(Context context) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		int ret = pref.getInt(ISTHIRD, 0);
		if (ret == 0) {
			return true;
		} else {
			return false;
		}
	}

	// 是否是第三方登錄

	public static void setIsLoginThird(Context context, boolean loginThird) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// true is written as 0 and false as 1, matching getIsLoginThird.
		editor.putInt(ISTHIRD, loginThird ? 0 : 1).commit();
	}

	// 设置自动第三方登錄

	public static void setAutoLoginThird(Context context, int QQOrSina) {
		// Stores the given int unchanged; getAutoLoginThird returns 0 when nothing was set.
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		pref.edit().putInt(AUTOLOGIGTHIRD, QQOrSina).commit();
	}

	public static int getAutoLoginThird(Context context) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		return pref.getInt(AUTOLOGIGTHIRD, 0);
	}

	public static void setCsQq(Context context, String qq) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		pref.edit().putString(KEFUQQ, qq).commit();
	}

	public static String getCsQq(Context context) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		return pref.getString(KEFUQQ, "");
	}

	public static void setCsPhone(Context context, String csPhone) {
		// Writes under the phone key rather than KEFUPHONE; getCsPhone reads the same key.
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		pref.edit().putString(phone, csPhone).commit();
	}

	public static String getCsPhone(Context context) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		return pref.getString(phone, "");
	}

	public final static void setWebsite(Context context, String website) {
		SharedPreferences pref = context.getSharedPreferences(
				BPApplication.packName, Context.MODE_PRIVATE);
		pref.edit().putString(WEBSITE, website).commit();
	}

	public static String getWebsite(Context context) {
		SharedPreferences pref = context.getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
		return pref.getString(WEBSITE, "");
	}

	// 设置QQ_OPENID
	public static void setQQOpenId(Context context, String QQOpenId) {
		SharedPreferences pref = context.getSharedPreferences(
				BPApplication.packName, Context.MODE_PRIVATE);
		pref.edit().putString(QQOPENID, QQOpenId).commit();
	}

	// 获得QQ_OPENID
	public static String getQQOpenId(Context context) {
		// Each open-id getter returns an empty string when that platform's id was never saved.
		SharedPreferences pref = context.getSharedPreferences(
				BPApplication.packName, Context.MODE_PRIVATE);
		return pref.getString(QQOPENID, "");
	}

	// 设置SINA_OPENID
	public static void setSinaOpenId(Context context, String SinaOpenId) {
		SharedPreferences pref = context.getSharedPreferences(
				BPApplication.packName, Context.MODE_PRIVATE);
		pref.edit().putString(SINAOPENID, SinaOpenId).commit();
	}

	// 获得SINA_OPENID
	public static String getSinaOpenId(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				BPApplication.packName, Context.MODE_PRIVATE);
		return pref.getString(SINAOPENID, "");
	}

	// 设置WX OPENID
	public static void setWXOpenId(Context context, String WXOpenId) {
		SharedPreferences pref = context.getSharedPreferences(
				BPApplication.packName, Context.MODE_PRIVATE);
		pref.edit().putString(WXOPENID, WXOpenId).commit();
	}

	// 获得WX OPENID
	public static String getWXOpenId(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				BPApplication.packName, Context.MODE_PRIVATE);
		return pref.getString(WXOPENID, "");
	}
	
	// 设置Facebook OpenId
	public static void setFBOpenId(Context context, String FBOpenId) {
		// FacebookLoginUtil calls this after a Facebook login, so the id is still there in a later
		// process.
		SharedPreferences pref = context.getSharedPreferences(
				BPApplication.packName, Context.MODE_PRIVATE);
		pref.edit().putString(FBOPENID, FBOpenId).commit();
	}
	
	// 获得Facebook OpenId
	public static String getFBOpenId(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				BPApplication.packName, Context.MODE_PRIVATE);
		return pref.getString(FBOPENID, "");
	}

	/**
	 * Stores an int for each navigation key; getNavIsOpen treats only -1 as hidden.
	 */
	public static void setNavKey(Context context, String key, int show) {
		SharedPreferences pref = context.getSharedPreferences(
				BPApplication.packName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, show).commit();
	}

	/**
	 * Any value but -1 counts as open, including 0 and a missing key, which reads as 1; for
	 * example setNavKey(context, bbs, 0) still makes getNavIsOpen(context, bbs) return true.
	 */
	public static boolean getNavIsOpen(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(
				BPApplication.packName, Context.MODE_PRIVATE);
		int show = pref.getInt(key, 1);
		if (show == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * These overloads take no Context and go through BPApplication.getInstance(), so that instance
	 * must already exist; they write the same file as the Context methods, so keys are shared with
	 * them.
	 */
	public static void setPref(String key, String value) {
		SharedPreferences pref = BPApplication.getInstance()
				.getSharedPreferences(BPApplication.packName,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value).commit();
	}

	/**
	 * Writing a key with a new type replaces the earlier value, so a later getter of the old type
	 * fails on it.
	 */
	public static void setPref(String key, boolean value) {
		SharedPreferences pref = BPApplication.getInstance()
				.getSharedPreferences(BPApplication.packName,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value).commit();
	}

	public static void setPref(String key, int value) {
		SharedPreferences pref = BPApplication.getInstance()
				.getSharedPreferences(BPApplication.packName,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value).commit();
	}

	public static void setPref(String key, float value) {
		SharedPreferences pref = BPApplication.getInstance()
				.getSharedPreferences(BPApplication.packName,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putFloat(key, value).commit();
	}

	/**
	 * Returns defValue when the key is absent; a key stored with another type, such as an int from
	 * setPref(key, int), makes this getter throw ClassCastException.
	 */
	public static String getPref(String key, String defValue) {
		SharedPreferences pref = BPApplication.getInstance()
				.getSharedPreferences(BPApplication.packName,
						Context.MODE_PRIVATE);
		return pref.getString(key, defValue);
	}

	/**
	 * Same rule as the string getter: defValue when absent, ClassCastException when the key holds
	 * a non-boolean.
	 */
	public static boolean getPref(String key, boolean defValue) {
		SharedPreferences pref = BPApplication.getInstance()
				.getSharedPreferences(BPApplication.packName,
						Context.MODE_PRIVATE);
		return pref.getBoolean(key, defValue);
	}

	/**
	 * Gives defValue when absent; a key written as a string or float throws ClassCastException
	 * here.
	 */
	public static int getPref(String key, int defValue) {
		SharedPreferences pref = BPApplication.getInstance()
				.getSharedPreferences(BPApplication.packName,
						Context.MODE_PRIVATE);
		return pref.getInt(key, defValue);
	}

	/**
	 * Gives defValue when absent; a float is not converted from an int stored under the same key.
	 */
	public static float getPref(String key, float defValue) {
		SharedPreferences pref = BPApplication.getInstance()
				.getSharedPreferences(BPApplication.packName,
						Context.MODE_PRIVATE);
		return pref.getFloat(key, defValue);
	}
}
