/*
 * Posts form parameters through HttpUtil and reads the whole response into one string.
 */
package com.bp.sdkplatform.util;

import java.util.Map;

public class BPBasicHttp {

	/**
	 * POST 参数到服务器并返回整个响应体；网络失败时抛出异常。须在后台线程调用。
	 */
	public static String sendMsgToServer(String url, Map<String, String> params) throws Exception {
		// The third sendPostRequest argument is passed as null, and any exception from sending or
		// reading propagates to the caller.
		return HttpUtil.read2String(HttpUtil.sendPostRequest(url, params, null).getInputStream());
	}
}
