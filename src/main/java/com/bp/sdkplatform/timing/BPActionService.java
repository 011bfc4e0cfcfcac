/*
 * On each start, removes every stored launch time that is already due and opens the app's launch
 * activity if any was removed. It then arms an alarm that restarts this service at the next
 * remaining time. Times come from BPAppDBUtil as decimal strings of seconds, and the service stops
 * itself at the end of each pass.
 */
package com.bp.sdkplatform.timing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.bp.sdkplatform.autorun.BPAppDBUtil;

/**
 * 定时启动游戏的后台服务：每次运行时启动已到时间的游戏（启动页带 extra openType="bpsdk"），
 * 并用闹钟在下一个时间再运行自己。时间表见 BPAppDBUtil。
 */
public class BPActionService extends Service {

	public static void startAlarmService(Context context) {
		// Runs one pass right away; later passes come from the alarm set inside onStartCommand.
		context.startService(new Intent(context, BPActionService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		BPAppDBUtil store = BPAppDBUtil.getInstance();
		// Stored times are in seconds, so the clock is converted to match. Long.parseLong throws
		// on any stored time that is not a decimal number.
		long now = System.currentTimeMillis() / 1000;
		boolean due = false;
		String time = store.getFirstTime();
		// Example: with now 1000 and stored times "900" and "1200", "900" is deleted and due
		// becomes true, and the loop stops at "1200". The game is opened once, however many times
		// were overdue.
		while (time != null && Long.parseLong(time) <= now) {
			store.delete(time);
			due = true;
			time = store.getFirstTime();
		}
		if (due) {
			// NEW_TASK is required because a Service is not an Activity context.
			Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
			launch.putExtra("openType", "bpsdk");
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(launch);
		}
		if (time != null) {
			// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every run,
			// so each set replaces the previously armed alarm instead of adding another.
			PendingIntent next = PendingIntent.getService(this, 0, new Intent(this, BPActionService.class),
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP takes wall-clock milliseconds and wakes the device; in the example the
			// alarm fires at 1,200,000 ms.
			alarmManager.set(AlarmManager.RTC_WAKEUP, Long.parseLong(time) * 1000, next);
		}
		// Stopping by startId keeps the service alive if a newer start arrived meanwhile. With
		// START_NOT_STICKY a killed process is not restarted for this start; only the next alarm
		// runs it again.
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
