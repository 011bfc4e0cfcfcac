/*
 * Runs an Apache HttpGet over HttpURLConnection. execute opens a connection to the request's URI,
 * copies the request's headers onto it, sends a GET, and wraps the status, response headers and
 * body stream in a BasicHttpResponse. A client holds at most one connection: each execute closes
 * the previous one, and close releases the last.
 */
package com.bp.sdkplatform.download.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * 下载用的HTTP客户端（带指定的User-Agent与超时）：用系统的 HttpURLConnection 发出 HttpGet，
 * 以 HttpResponse 返回状态、响应头和内容流；用完调用 close() 断开连接。
 */
public final class DownloadHttpClient {

	private static final int TIMEOUT = 20000;

	private final String mUserAgent;
	private HttpURLConnection mConnection;

	private DownloadHttpClient(String userAgent) {
		mUserAgent = userAgent;
	}

	public static DownloadHttpClient newInstance(String userAgent) {
		return new DownloadHttpClient(userAgent);
	}

	public HttpResponse execute(HttpGet request) throws IOException {
		// Drops any earlier connection, so its stream is not left open once this one replaces it.
		close();
		mConnection = (HttpURLConnection) new URL(request.getURI().toString()).openConnection();
		mConnection.setConnectTimeout(TIMEOUT);
		mConnection.setReadTimeout(TIMEOUT);
		mConnection.setRequestProperty("User-Agent", mUserAgent);
		// Copied after the User-Agent, so a User-Agent header on the request overrides it; this is
		// how DownloadService's Range header reaches the server.
		for (Header header : request.getAllHeaders()) {
			mConnection.setRequestProperty(header.getName(), header.getValue());
		}
		// Sends the request and blocks until the status line arrives or the timeout passes.
		int status = mConnection.getResponseCode();
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, mConnection.getResponseMessage());
		// Index 0 is the status line, whose key is null, so reading starts at 1 and stops at the
		// first missing key.
		for (int i = 1; mConnection.getHeaderFieldKey(i) != null; i++) {
			response.addHeader(mConnection.getHeaderFieldKey(i), mConnection.getHeaderField(i));
		}
		// getInputStream throws for error statuses, so 4xx and 5xx bodies come from the error
		// stream, which can be null.
		InputStream in = status < 400 ? mConnection.getInputStream() : mConnection.getErrorStream();
		// The length is -1 when the server sends none; DownloadService treats a length that is not
		// positive as unknown.
		response.setEntity(new InputStreamEntity(in, mConnection.getContentLengthLong()));
		return response;
	}

	public void close() {
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}
	}
}
