/*
 * Broadcast receiver that reads the type and url extras of a download broadcast and calls the
 * matching listener. Progress, completion and add go to DownloadListener, errors go to
 * DownloadErrorListener, and a broadcast whose listener is unset is dropped.
 */
package com.bp.sdkplatform.download.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收下载服务的广播（com.bp.download.receiver），按 type 分发给下载监听：
 * 进度（extra "process_progress"，百分比字符串）、完成、新增任务、出错（error_code / error_info）。
 */
public class DownloadReceiver extends BroadcastReceiver {

	public interface DownloadListener {
		void handleProgress(String url, Intent intent);

		void handleCompletedAction(String url, Intent intent);

		void handleAddAction(String url, Intent intent, boolean flag);
	}

	/**
	 * errorCode：0 网络异常下载失败，1 网络断开（等待恢复），2 显示 errorInfo，3 文件已下载完成，4 存储空间不足
	 */
	public interface DownloadErrorListener {
		/**
		 * In DownloadService broadcasts, errorInfo is the file name for code 3, the folder path
		 * for code 4, the HTTP status text for code 2, and exception or network text for codes 0
		 * and 1.
		 */
		void downloadErrorActions(String url, int errorCode, String errorInfo);
	}

	private DownloadListener mDownloadListener;
	private DownloadErrorListener mDownloadErrorListener;

	public DownloadReceiver() {
	}

	public void setDownloadListener(DownloadListener listener) {
		mDownloadListener = listener;
	}

	public void setDownloadErrorListener(DownloadErrorListener listener) {
		mDownloadErrorListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String url = intent.getStringExtra(DownloadService.EXTRA_URL);
		// An absent type reads as -1 and falls to default, so the broadcast is ignored.
		switch (intent.getIntExtra(DownloadService.EXTRA_TYPE, -1)) {
		case DownloadService.TYPE_PROCESS:
			if (mDownloadListener != null) {
				mDownloadListener.handleProgress(url, intent);
			}
			break;
		case DownloadService.TYPE_COMPLETE:
			if (mDownloadListener != null) {
				mDownloadListener.handleCompletedAction(url, intent);
			}
			break;
		case DownloadService.TYPE_ADD:
			if (mDownloadListener != null) {
				// Without the is_new extra the add is treated as a new task.
				mDownloadListener.handleAddAction(url, intent, intent.getBooleanExtra(DownloadService.EXTRA_IS_NEW, true));
			}
			break;
		case DownloadService.TYPE_ERROR:
			if (mDownloadErrorListener != null) {
				// A missing error code reads as 0, the network-failed code.
				mDownloadErrorListener.downloadErrorActions(url, intent.getIntExtra(DownloadService.EXTRA_ERROR_CODE, 0),
						intent.getStringExtra(DownloadService.EXTRA_ERROR_INFO));
			}
			break;
		default:
			break;
		}
	}
}
