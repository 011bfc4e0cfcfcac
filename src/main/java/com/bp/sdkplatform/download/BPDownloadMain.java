/*
 * Drives a single update download for the host app, from checking the remote file size to
 * launching the package installer. A singleton registers two broadcast receivers in its
 * constructor: one relays progress, completion and error broadcasts from the download service, and
 * the other watches connectivity. startDownload shows a progress dialog, then issues an HTTP GET
 * in the background to read the file's length. If a file of that length already sits under
 * DownloadUtils.FILE_ROOT, the install prompt appears at once; otherwise the task is queued and a
 * notification is posted. Progress updates both the notification and the dialog text. Completion,
 * an already-present file or a failed size check unregisters both receivers and clears the
 * singleton.
 */
package com.bp.sdkplatform.download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bp.sdkplatform.download.core.DownloadHelper;
import com.bp.sdkplatform.download.core.DownloadReceiver;
import com.bp.sdkplatform.download.core.DownloadService;
import com.bp.sdkplatform.download.utils.DownloadHttpClient;
import com.bp.sdkplatform.download.utils.DownloadUtils;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * 此类用来更新游戏版本
 */
public class BPDownloadMain {
	/**
	 * Set to true by every download error, whatever its code, and cleared by MyNetChangeReceiver
	 * when it sends the continue action on regaining a network.
	 */
	public boolean mNetFlag = false;
	
	private Context mContext;
	private Dialog mDownLoadingDiag;
	public String mUrl;
	/**
	 * Highest percentage shown so far; a progress broadcast at or below it is ignored, so repeated
	 * or late values never move the display backwards.
	 */
	private int mProgress = 0;
	/**
	 * Fixed id, so each notify call replaces the same notification instead of adding one.
	 */
	private int notificationId = 12345233;

	private NotificationManager nm;
	private NotificationCompat.Builder notificationBuilder;
	private PendingIntent contentIntent;

	/**
	 * Assigned only by showDownloadDiag, which SizeCheckTask runs in onPreExecute before any task
	 * is queued, so the listeners below find it set.
	 */
	TextView tv;
	private DownloadReceiver mReceiver;
	private MyNetChangeReceiver mNetReceiver;
	
	private static BPDownloadMain instance=null;
	/**
	 * Returns the existing instance whatever ctx and url are passed; for example getInstance(a,
	 * u1) then getInstance(b, u2) yields the u1 instance. A fresh instance is built only after
	 * unregister has cleared this field.
	 */
	public static BPDownloadMain getInstance(Context ctx, String url) {
		if (instance == null) {
			instance = new BPDownloadMain(ctx, url);
		}
		return instance;
	}
	
    /**
     * Registers both receivers immediately, so each instance must eventually reach unregister to
     * release them.
     */
    private BPDownloadMain(Context ctx, String url) {
        mContext = ctx;
        mUrl = url;
        mProgress = 0;
        
        mReceiver = new DownloadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadService.RECEIVER_ACTION);
		mContext.registerReceiver(mReceiver, filter);
		
		mNetReceiver = new MyNetChangeReceiver();
		IntentFilter netFilter = new IntentFilter();
		netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(mNetReceiver, netFilter);
		
		mReceiver.setDownloadListener(new DownloadReceiver.DownloadListener() {
			
			@Override
			public void handleProgress(String url, Intent intent) {
				String progress = intent.getStringExtra(DownloadService.EXTRA_PROGRESS);
				
				try {
					// Parses the trimmed text, e.g. " 42" gives 42; with mProgress at 40 the
					// display updates, and a later "40" returns early. A null or non-numeric extra
					// throws and the empty catch drops that broadcast.
					int percent = Integer.valueOf(progress.trim());

					if (percent <= mProgress) {
						return;
					}
					mProgress = percent;
					String tip = mContext.getString(MResource.findString(mContext, "down_update_on_doing"));
					String progressText = tip + ": " + percent + "%";
					Log.d("sam", progressText);
					
					BPUserInfo userinfo = BPUserInfo.getInstance();
					notificationBuilder.setContentTitle(userinfo.getGameName());
					notificationBuilder.setContentText(progressText);
					// nm and notificationBuilder come from doNotify, which onPostExecute calls
					// right after queuing the task.
					nm.notify(notificationId, notificationBuilder.build());
					tv.setText(progressText);
				} catch (Exception e) {
				}
			}
			
			@Override
			public void handleCompletedAction(String url, Intent intent) {
				Log.v("sam", "download completed");
				String downUpdateFinishedTip = (mContext.getResources()).getString(MResource.findString(mContext, "down_update_finished"));
				
				BPUserInfo userinfo = BPUserInfo.getInstance();
				notificationBuilder.setContentTitle(userinfo.getGameName());
				notificationBuilder.setContentText(downUpdateFinishedTip);
				nm.notify(notificationId, notificationBuilder.build());
				
				// The dialog may already be gone, so tv is only updated while it still exists.
				if (mDownLoadingDiag != null) {
					tv.setText(downUpdateFinishedTip);
					mDownLoadingDiag.dismiss();
					mDownLoadingDiag = null;
				}
				
				showInstallDiag();
				
				// The installed file name comes from mUrl's path, matching the name SizeCheckTask
				// checks on disk.
				String fname = getNameByUrl(mUrl);
				InstallApk(mContext, fname);
				// Clears the singleton, so the next getInstance call builds a new instance with
				// fresh receivers.
				unregister();
			}

			@Override
			public void handleAddAction(String url, Intent intent, boolean flag) {
				Log.v("sam", "add new download task: url = " + url);
				
				return;
			}
		});

		mReceiver.setDownloadErrorListener(new DownloadReceiver.DownloadErrorListener() {
			@Override
			public void downloadErrorActions(String url, int errorCode, String errorInfo) {
				Log.d("sam", "download error: errorInfo = " + errorInfo);
				// pause the task; it is resumed once the network comes back
				doTaskAction(url, DownloadService.TYPE_PAUSE);
				// Set before the switch, so even ERROR_INFO or ERROR_FILE_COMPLETED lets the next
				// connectivity broadcast send a continue action.
				mNetFlag = true;
				switch (errorCode) {
				case DownloadService.ERROR_NET_FAILED:
					// Passes a string resource id, which TextView.setText(int) resolves to text.
					tv.setText(MResource.findString(mContext, "down_failed_by_net_exception"));
					break;
				case DownloadService.ERROR_NET_LOST:
					tv.setText(MResource.findString(mContext, "down_net_exception"));
					break;
				case DownloadService.ERROR_INFO:
					Toast.makeText(mContext, errorInfo, Toast.LENGTH_SHORT).show();
					break;
				case DownloadService.ERROR_FILE_COMPLETED:
	   		     	// Shows the prompt only; here neither InstallApk nor unregister is called.
	   		     	showInstallDiag();
					break;
				case DownloadService.ERROR_LESS_MEMORY:
					tv.setText(MResource.findString(mContext, "down_less_memory"));
					break;
				default:
					break;
				}
			}
		});
    }
    
    /**
     * Must run at most once per registration, because Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private void unregister() {
		mContext.unregisterReceiver(mReceiver);
		mContext.unregisterReceiver(mNetReceiver);
		if (instance != null) {
			instance = null;
		}
	}
    
    /**
     * Entry point; the size check runs asynchronously, and its onPreExecute shows the dialog
     * before the request goes out.
     */
    public void startDownload() {
    	Log.d("sam", "----startDownload!");
		SizeCheckTask sizeCheck = new SizeCheckTask();
		sizeCheck.execute();
    }
    private void addDownloadTask() {
		// Failures reported through the listener only change the dialog text or show a toast;
		// moreTaskCount does nothing.
		DownloadHelper.startAllTask(mContext);
		//add task
		DownloadHelper.addNewTask(mContext, mUrl, new DownloadHelper.PreDownloadStatusListener() {
			@Override
			public void notFoundSDCard(int errorCode, String errorInfo) {
				tv.setText(MResource.findString(mContext, "down_failed_by_no_sdcard"));
			}
			
			@Override
			public void moreTaskCount(int errorCode, String errorInfo) {
				return;
			}
			
			@Override
			public void sdCardCannotWriteOrRead(int errorCode, String errorInfo) {
				tv.setText(MResource.findString(mContext, "down_failed_by_sdcard_error"));
				Toast.makeText(mContext, MResource.findString(mContext, "down_failed_by_sdcard_cantnot_rw"), Toast.LENGTH_SHORT).show();
			}
		});
	}
    /**
     * setPackage limits the intent to this app's package, and the service reads the action from
     * EXTRA_TYPE and the task from EXTRA_URL.
     */
    private void doTaskAction(String url,int type) {
		 Log.d("sam", "----doTaskAction : type = " + type);
    	Intent intent = new Intent(DownloadService.ACTION);
		intent.setPackage(mContext.getPackageName());
		intent.putExtra(DownloadService.EXTRA_TYPE,type);
		intent.putExtra(DownloadService.EXTRA_URL, url);
		mContext.startService(intent);
	}
    
    /**
     * FILE_ROOT is joined to the name with no separator added, and a null fileName becomes the
     * text "null" in the path; when no file exists there, only a log line results.
     */
    public static void InstallApk(Context context, String fileName) {
		Log.v("sam", "install apk name = " + fileName);
		File file = null;
		try {
			file = new File(DownloadUtils.FILE_ROOT + fileName );
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (file != null && file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
			context.startActivity(intent);
		} else {
			Log.v("sam", "install apk error: file not found!");
		}
	}

    private void doNotify(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		// Tapping the notification opens the app's launch activity; FLAG_ACTIVITY_SINGLE_TOP
		// reuses it when it is already on top.
		Intent i = pm.getLaunchIntentForPackage(packageName);
		i.setAction(Intent.ACTION_VIEW);
		i.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP);
		contentIntent = PendingIntent.getActivity(mContext, 0, i, 0);
		
		BPUserInfo userinfo = BPUserInfo.getInstance();
		String gname = userinfo.getGameName();
		String tip = mContext.getString(MResource.findString(mContext, "down_update_on_doing"));
		String updateProgressTip = context.getString(MResource.findString(mContext, "down_update_progress"));
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Kept in a field so the progress and completion handlers can rebuild the notification by
		// changing only its title and text.
		notificationBuilder = new NotificationCompat.Builder(context)
				.setContentIntent(contentIntent)
				.setSmallIcon(MResource.findDrawable(mContext, "bp_gameicon_64"))
				.setTicker(updateProgressTip)
				.setAutoCancel(true)
				.setContentTitle(gname).setContentText(tip)
				.setWhen(System.currentTimeMillis());
		nm.notify(notificationId, notificationBuilder.build());
    }
   
    /**
     * Consumes the first back-key event (repeat count 0) so back does not close the dialogs using
     * it; other keys pass through.
     */
    private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	};
    private void showDownloadDiag() {
		// Built once per instance and reused; 320 by 278 dp are converted to pixels for the
		// content view.
		if (mDownLoadingDiag == null) {
			mDownLoadingDiag = new Dialog(mContext, MResource.findStyle(mContext, "BPLoginDialog"));
			mDownLoadingDiag.setCancelable(false);
			mDownLoadingDiag.setOnKeyListener(keylistener);

			RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_update_check"), null);
			tv = (TextView) view.findViewById(MResource.findViewId(mContext, "tv"));
			tv.setText(MResource.findString(mContext, "down_update_on_doing"));

			int width = BPCommonUtil.dip2px(mContext, 320);
			int height = BPCommonUtil.dip2px(mContext, 278);
			mDownLoadingDiag.addContentView(view, new ViewGroup.LayoutParams(width, height));
		}

		if (!mDownLoadingDiag.isShowing()) {
			mDownLoadingDiag.show();
		}
	}
    
    /**
     * The positive button re-shows this prompt before launching the installer, so after each tap
     * the prompt reappears and can only be left by installing.
     */
    private void showInstallDiag() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(MResource.findString(mContext, "down_tip_title"));
		builder.setMessage(MResource.findString(mContext, "down_tip_msg"));
		builder.setCancelable(false);
		builder.setOnKeyListener(keylistener);
		builder.setPositiveButton(MResource.findString(mContext, "down_tip_sure_btn"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showInstallDiag();
				
				String fname = getNameByUrl(mUrl);
				InstallApk(mContext, fname);
			}
		});
		AlertDialog ad = builder.create();
		ad.show();
    }
    
    private class SizeCheckTask extends AsyncTask<Void, Void, HttpResponse> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDownloadDiag();
		}

		@Override
		protected HttpResponse doInBackground(Void... params) {
			// Sends a full GET only to learn the content length; the client is closed in finally,
			// and afterwards onPostExecute reads just the entity's content length.
			DownloadHttpClient client = DownloadHttpClient.newInstance("DownloadTask");
			HttpGet httpGet = new HttpGet(mUrl);
			try {
				return client.execute(httpGet);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (client != null) {
					client.close();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			super.onPostExecute(result);
			
			if (result != null) {
				URL fileUrl = null;
				try {
					fileUrl = new URL(mUrl);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				String fileName = new File(fileUrl.getFile()).getName();
				String path = DownloadUtils.FILE_ROOT;
				File file = new File(path, fileName);
				
				long totalSize = result.getEntity().getContentLength();
				Log.v("sam", "target file size = " + totalSize);
				
				// An unknown length is reported as -1, which never equals an existing file's
				// length, so the download proceeds.
				if (file.exists() && totalSize == file.length()) {
					Log.v("sam", "Output file already exists. Skipping download.");
					if (mDownLoadingDiag != null) {
						mDownLoadingDiag.dismiss();
						mDownLoadingDiag = null;
					}
					showInstallDiag();
					unregister();
				} else {
	                Log.v("sam", "no file downloaded, begin to download!");
	                addDownloadTask();
	                doNotify(mContext);
				}
			} else {
				// A null result means the GET threw an IOException in the background.
				if (mDownLoadingDiag != null) {
					mDownLoadingDiag.dismiss();
					mDownLoadingDiag = null;
				}
				Toast.makeText(mContext, MResource.findString(mContext, "down_failed_by_net_exception"), Toast.LENGTH_SHORT).show();
				unregister();
			}
		}
	}

	private class MyNetChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Does nothing while no network is available; once one appears it resumes only if an
			// earlier error paused the task.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info == null || !info.isAvailable()) {
					Log.d("sam", "111network is useless");
					return;
				}
				String name = info.getTypeName();
				Log.d("sam", "111network is available! name = " + name);
				
				if (mNetFlag) {
					Log.d("sam", "111network come back available, resume download task!");
					mNetFlag = false;
					doTaskAction(mUrl, DownloadService.TYPE_CONTINUE);
				}
			}
		}
	}
	
    /**
     * Takes the name from mUrl's path; returns null when mUrl is not a valid URL.
     */
    private String getNameByUrl(String url) {
		URL fileUrl = null;
		try {
			fileUrl = new URL(mUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		return new File(fileUrl.getFile()).getName();
	}
}
