/*
 * Treats null, "" and whitespace-only strings alike as empty.
 */
package com.bp.sdkplatform.util;

public class BPCheck {

	public static boolean isNullOrEmpty(String s) {
		// trim strips characters up to U+0020, so " \t" counts as empty while " a " does not.
		return s == null || s.trim().length() == 0;
	}
}
