/*
 * Supplies the SDK's download directory path and a network check. FILE_ROOT is computed once, when
 * the class loads, from the external storage root. It ends with a separator, so a file name can be
 * appended directly.
 */
package com.bp.sdkplatform.download.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

/**
 * 下载目录与网络状态。
 */
public class DownloadUtils {

	/** 更新包的下载目录，以分隔符结尾 */
	public static String FILE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "bpsdk" + File.separator + "download" + File.separator;

	/**
	 * Returns false when there is no active network (null NetworkInfo) or when the active one is
	 * not connected. It does not test whether any server is reachable.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
