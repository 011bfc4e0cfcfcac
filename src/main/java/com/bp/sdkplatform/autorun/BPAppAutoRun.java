/*
 * Schedules a run at a future time. It turns a delay into an absolute time in epoch seconds,
 * stores that time as a string through BPAppDBUtil, and then calls
 * BPActionService.startAlarmService.
 */
package com.bp.sdkplatform.autorun;

import android.content.Context;

import com.bp.sdkplatform.timing.BPActionService;
import com.bp.sdkplatform.timing.BPTimeUtil;

public class BPAppAutoRun {

	/**
	 * 手动设置启动时间
	 */
	public static void BPSetAutoRunAtTimeDelayed(Context context, long second) {
		// For example, a 90-second delay at 1,700,000,000 s stores "1700000090".
		long triggerTime = second + System.currentTimeMillis() / 1000;
		BPAppDBUtil.getInstance().insert(triggerTime+"");
		BPActionService.startAlarmService(context);
	}

	public static void BPSetAutoRunAtTimeDelayed(Context context, int hour, int minute, int second) {
		String time = BPTimeUtil.parseToSeconds(hour, minute, second);
		long triggerTime = Long.valueOf(time) + System.currentTimeMillis() / 1000;
		BPAppDBUtil.getInstance().insert(triggerTime+"");
		BPActionService.startAlarmService(context);
	}
}
