/*
 * Network helpers for chat: a non-empty string check, a form POST handed straight to BPBasicHttp,
 * and a GET that reads a whole response body.
 */
package com.bp.sdkplatform.chat;

import com.bp.sdkplatform.util.BPBasicHttp;
import com.bp.sdkplatform.util.HttpUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 聊天与敏感词服务的网络请求。
 */
public class BPChatHelper {

	/**
	 * True only for a non-null, non-empty string; a string of spaces still counts as not empty.
	 */
	public static boolean isNotNull(String str) {
		return str != null && !"".equals(str);
	}

	/**
	 * 以表单 POST 发送参数，返回服务端的原始回复。
	 */
	public static String sendMsgToServer(String url, HashMap<String, String> params) throws Exception {
		return BPBasicHttp.sendMsgToServer(url, params);
	}

	/**
	 * GET 一个文本文件，返回其内容（UTF-8）。
	 */
	public String download(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting and reading each give up after 10 seconds and throw to the caller.
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(10 * 1000);
		try {
			return HttpUtil.read2String(conn.getInputStream());
		} finally {
			// Runs whether reading succeeded or threw, so the connection is released in both
			// cases.
			conn.disconnect();
		}
	}
}
