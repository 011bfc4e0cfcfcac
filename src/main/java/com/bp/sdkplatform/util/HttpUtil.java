/*
 * Provides network helpers: a connectivity check, a form-encoded POST that returns the open
 * connection for the caller to read, and a reader that turns a response stream into text. The
 * caller pairs sendPostRequest (or sendPostRequestMixed) with read2String on that connection's
 * input stream.
 */
package com.bp.sdkplatform.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bp.sdkplatform.db.BPDBUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络工具：网络状态与表单 POST 请求。
 */
public class HttpUtil {

	/**
	 * Timeouts in milliseconds: 10 s to connect and 20 s between reads of the response.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	public static boolean checkNetWorkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		// With no active network the call gives null, which counts as disconnected.
		return netinfo != null && netinfo.isConnected();
	}

	/**
	 * 以 application/x-www-form-urlencoded 发送 POST（空值发送 ""），返回已写完请求体的连接。
	 *
	 * @param encoding 编码，null 为 UTF-8
	 */
	public static URLConnection sendPostRequest(String url, Map<String, String> params, String encoding)
			throws Exception {
		if (encoding == null) {
			encoding = "UTF-8";
		}
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// The separator goes only between pairs, and pairs follow the map's iteration
				// order. Example: {a="x y", b=null} encodes to a=x+y&b= .
				if (body.length() > 0) {
					body.append('&');
				}
				String value = e.getValue() == null ? "" : e.getValue();
				body.append(URLEncoder.encode(e.getKey(), encoding)).append('=')
						.append(URLEncoder.encode(value, encoding));
			}
		}
		// The body is built in full before connecting, so Content-Length can give its exact byte
		// count in the chosen encoding.
		byte[] data = body.toString().getBytes(encoding);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
		conn.setRequestProperty("Content-Length", String.valueOf(data.length));
		// The body is written and closed here; the response is read only when the caller asks the
		// returned connection for its input stream or status.
		OutputStream out = conn.getOutputStream();
		out.write(data);
		out.flush();
		out.close();
		return conn;
	}

	/** 与 sendPostRequest 相同格式的 POST（验证码、绑定手机等接口）。 */
	public static URLConnection sendPostRequestMixed(String url, Map<String, String> params, String encoding)
			throws Exception {
		return sendPostRequest(url, params, encoding);
	}

	/** 读完输入流并按 UTF-8 解码，随后关闭流。 */
	public static String read2String(InputStream inStream) throws Exception {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
		while ((len = inStream.read(buffer)) != -1) {
			outSteam.write(buffer, 0, len);
		}
		inStream.close();
		return new String(outSteam.toByteArray(), "UTF-8");
	}

	/** 获取敏感词库（后台线程）。 */
	public static void getSentiveWordsFormServer() {
		BPDBUtil.getInstance().getSentiveWordFormServer();
	}
}
