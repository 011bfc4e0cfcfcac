/*
 * Converts hours, minutes and seconds into a decimal string of total seconds.
 */
package com.bp.sdkplatform.timing;

public class BPTimeUtil {

	/** 时、分、秒换算成秒数，例如 1,2,3 得到 "3723" */
	public static String parseToSeconds(int hour, int minute, int second) {
		// Long arithmetic keeps large hour values from overflowing int. Inputs are not
		// range-checked, so minute 90 simply adds 5400.
		return "" + (hour * 3600L + minute * 60L + second);
	}
}
