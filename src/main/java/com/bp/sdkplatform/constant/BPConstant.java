/*
 * Server endpoints and third-party parameters held as public static strings. The base address
 * comes from the server_url entry of the bp_server.properties classpath resource, read once when
 * the class loads. Every endpoint path is that base plus a fixed suffix.
 */
package com.bp.sdkplatform.constant;

import java.io.InputStream;
import java.util.Properties;

/**
 * 服务器地址与第三方平台参数。
 * The server base URL is the one setting server_url of /bp_server.properties; every path hangs off it.
 */
public class BPConstant {

	/**
	 * Must stay above the paths: static fields initialize in textual order, so a path built before
	 * this line would start with "null". Each path is concatenated once, so assigning this field
	 * later leaves the paths unchanged. Every suffix starts with /, so a base S/ gives
	 * S//account/index.php.
	 */
	public static String SDK_SERVER_URL = readServerUrl();

	// 账号
	public static String BP_PATH_LOGIN = SDK_SERVER_URL + "/account/index.php";
	public static String BP_PATH_FAST_ENTER = SDK_SERVER_URL + "/account/fastEnter";
	public static String BP_PATH_REGISTER = SDK_SERVER_URL + "/account/register";
	public static String BP_PATH_GUEST_ENROLL = SDK_SERVER_URL + "/account/guestEnroll";
	public static String BP_PATH_THIRD_LOGIN = SDK_SERVER_URL + "/account/thirdLogin";
	public static String BP_PATH_LOGOUT = SDK_SERVER_URL + "/account/logout";
	public static String BP_PATH_CHANGE_PASSWORD = SDK_SERVER_URL + "/account/changePassword";
	public static String BP_PATH_SEND_CODE = SDK_SERVER_URL + "/account/sendCode";
	public static String BP_PATH_BINDPHONE = SDK_SERVER_URL + "/account/bindPhone";
	public static String BP_PATH_RESET_PASSWORD = SDK_SERVER_URL + "/account/resetPassword";
	public static String BP_PATH_VERIFY_PHONE = SDK_SERVER_URL + "/account/verifyPhone";
	public static String BP_PATH_CHANGE_PHONE = SDK_SERVER_URL + "/account/changePhone";
	public static String BP_PATH_AUTH = SDK_SERVER_URL + "/account/auth";

	// 游戏、礼包、代金券
	public static String BP_PATH_APP = SDK_SERVER_URL + "/app/index.php?";
	public static String BP_PATH_APP_CONTENT = SDK_SERVER_URL + "/app/content";
	public static String BP_PATH_SDK_INIT = SDK_SERVER_URL + "/sdk/init/";
	public static String BP_PATH_GIFTCODE_LIST = SDK_SERVER_URL + "/gift/list";
	public static String BP_PATH_APPLY_GIFTCODE = SDK_SERVER_URL + "/gift/apply";
	public static String BP_PATH_UPLOAD_ROLE_INFO = SDK_SERVER_URL + "/role/upload";
	public static String BP_PATH_GET_VOUCHER_LIST = SDK_SERVER_URL + "/voucher/list";

	// 支付
	public static String BP_PATH_PAY = SDK_SERVER_URL + "/pay/create/?";
	public static String BP_PATH_PAY_QUERY_ORDER_STATUS = SDK_SERVER_URL + "/pay/order/";
	public static String BP_PATH_PAY_VERIFY_ORDER = SDK_SERVER_URL + "/pay/verify";

	// 第三方平台
	public static String QQ_APP_ID = "";
	/**
	 * These ids start as empty strings; nothing in this class assigns them.
	 */
	public static String WX_APP_ID = "";
	public static String GOOGLE_SERVER_CLIENT_ID = "";
	public static String GOOGLE_APP_BILLING_KEY = "";

	private static String readServerUrl() {
		Properties p = new Properties();
		try {
			InputStream in = BPConstant.class.getResourceAsStream("/bp_server.properties");
			// A missing resource leaves the Properties empty, so getProperty returns its default.
			if (in != null) {
				try {
					p.load(in);
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			// A load or close failure is printed and also falls back to the default, so class
			// loading goes on.
			e.printStackTrace();
		}
		return p.getProperty("server_url", "http://127.0.0.1:18090");
	}
}
