/*
 * Front end for DownloadService that builds the intents for its commands. Before adding a task it
 * checks that external storage is mounted and that the download folder exists and is writable.
 * Failures are reported through PreDownloadStatusListener, and the service is then not started.
 */
package com.bp.sdkplatform.download.core;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.bp.sdkplatform.download.utils.DownloadUtils;

import java.io.File;

/**
 * 向下载服务提交任务：添加新任务前检查SD卡与下载目录。
 */
public class DownloadHelper {

	private static final int ERROR_NO_SDCARD = 1;
	private static final int ERROR_SDCARD_CANNOT_RW = 2;

	public interface PreDownloadStatusListener {
		void notFoundSDCard(int errorCode, String errorInfo);

		void moreTaskCount(int errorCode, String errorInfo);

		void sdCardCannotWriteOrRead(int errorCode, String errorInfo);
	}

	/** 继续下载服务中所有已暂停的任务 */
	public static void startAllTask(Context context) {
		context.startService(serviceIntent(context, DownloadService.TYPE_START_ALL, null));
	}

	/** 把 url 下载到 DownloadUtils.FILE_ROOT，文件名取地址的最后一段 */
	public static void addNewTask(Context context, String url, PreDownloadStatusListener listener) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			listener.notFoundSDCard(ERROR_NO_SDCARD, "SD card not found");
			return;
		}
		File dir = new File(DownloadUtils.FILE_ROOT);
		// Fails when the folder is missing and cannot be created, or exists but is not writable;
		// mkdirs also creates any missing parent folders.
		if ((!dir.exists() && !dir.mkdirs()) || !dir.canWrite()) {
			listener.sdCardCannotWriteOrRead(ERROR_SDCARD_CANNOT_RW, "cannot write " + DownloadUtils.FILE_ROOT);
			return;
		}
		// The service reads only the type and url extras; startAllTask passes a null url.
		context.startService(serviceIntent(context, DownloadService.TYPE_ADD, url));
	}

	private static Intent serviceIntent(Context context, int type, String url) {
		Intent intent = new Intent(DownloadService.ACTION);
		// The package restriction makes the action resolve only to this app's service.
		intent.setPackage(context.getPackageName());
		intent.putExtra(DownloadService.EXTRA_TYPE, type);
		intent.putExtra(DownloadService.EXTRA_URL, url);
		return intent;
	}
}
