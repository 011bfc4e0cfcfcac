/*
 * Computes MD5 hex digests and a request signature over sorted parameters.
 */
package com.bp.sdkplatform.util;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class MD5Utils {

	/** MD5 of the UTF-8 bytes, as lowercase hex. */
	public static String toMD5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// OR-ing with 0x100 forces three hex digits, so substring(1) keeps a leading zero:
				// byte 0x0f gives 10f and then 0f, and byte -1 gives ff.
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 签名：参数按 key 排序，k=v 以 & 相连（跳过 sign 与空值），再取 MD5。 */
	public static String getSign(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// TreeMap sorts the keys, so {b=2, a=1, sign=x, c=""} yields a=1&b=2 before hashing; the
		// values are not URL-encoded.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if ("sign".equals(e.getKey()) || e.getValue() == null || e.getValue().length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return toMD5(sb.toString());
	}
}
