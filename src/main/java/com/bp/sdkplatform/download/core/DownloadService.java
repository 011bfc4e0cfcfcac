/*
 * Started service that keeps one DownloadTask per url in mTasks, handling each command in
 * onStartCommand under the mTasks lock. A task runs on its own thread, resumes from its file's
 * length with a Range request, and reports progress, completion and errors by broadcast. A task
 * leaves the map after completion, after a 416 reply, or after an unexpected HTTP status, and the
 * service stops itself once the map is empty.
 */
package com.bp.sdkplatform.download.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bp.sdkplatform.download.utils.DownloadHttpClient;
import com.bp.sdkplatform.download.utils.DownloadUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * 下载服务（action com.bp.IDownloadService）：按 extra "type" 添加(6)、全部继续(2)、暂停(3)、继续(5) 下载任务，
 * 每个任务在自己的线程里把 url 下载到 DownloadUtils.FILE_ROOT（断点续传），
 * 进度、完成、出错以广播 com.bp.download.receiver 发给 DownloadReceiver。
 */
public class DownloadService extends Service {

	public static final String ACTION = "com.bp.IDownloadService";
	public static final String RECEIVER_ACTION = "com.bp.download.receiver";

	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_PROGRESS = "process_progress";
	static final String EXTRA_IS_NEW = "is_new";
	static final String EXTRA_ERROR_CODE = "error_code";
	static final String EXTRA_ERROR_INFO = "error_info";

	/** 广播类型 */
	static final int TYPE_PROCESS = 0;
	static final int TYPE_COMPLETE = 1;
	static final int TYPE_ERROR = 4;
	/** 命令类型（TYPE_ADD 也作广播类型） */
	static final int TYPE_START_ALL = 2;
	public static final int TYPE_PAUSE = 3;
	public static final int TYPE_CONTINUE = 5;
	static final int TYPE_ADD = 6;

	/** 错误码，见 DownloadReceiver.DownloadErrorListener */
	public static final int ERROR_NET_FAILED = 0;
	public static final int ERROR_NET_LOST = 1;
	public static final int ERROR_INFO = 2;
	public static final int ERROR_FILE_COMPLETED = 3;
	public static final int ERROR_LESS_MEMORY = 4;

	/**
	 * Keyed by url and guarded by its own lock, which both command handling and finished on task
	 * threads take.
	 */
	private final Map<String, DownloadTask> mTasks = new HashMap<String, DownloadTask>();

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused; the service takes only start commands.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is ignored.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		String url = intent.getStringExtra(EXTRA_URL);
		synchronized (mTasks) {
			switch (intent.getIntExtra(EXTRA_TYPE, -1)) {
			case TYPE_ADD:
				// Adding a url that is already present keeps its task and reports is_new false;
				// start then does nothing while its thread is alive, so repeated adds never run
				// two downloads of one url.
				boolean isNew = !mTasks.containsKey(url);
				if (isNew) {
					mTasks.put(url, new DownloadTask(url));
				}
				Intent added = broadcast(TYPE_ADD, url);
				added.putExtra(EXTRA_IS_NEW, isNew);
				sendBroadcast(added);
				mTasks.get(url).start();
				break;
			case TYPE_START_ALL:
				for (DownloadTask task : mTasks.values()) {
					task.start();
				}
				break;
			case TYPE_PAUSE:
				// Pause and continue ignore urls that have no task.
				if (mTasks.containsKey(url)) {
					mTasks.get(url).pause();
				}
				break;
			case TYPE_CONTINUE:
				if (mTasks.containsKey(url)) {
					mTasks.get(url).start();
				}
				break;
			default:
				break;
			}
		}
		return START_NOT_STICKY;
	}

	private Intent broadcast(int type, String url) {
		Intent intent = new Intent(RECEIVER_ACTION);
		intent.setPackage(getPackageName());
		intent.putExtra(EXTRA_TYPE, type);
		intent.putExtra(EXTRA_URL, url);
		return intent;
	}

	private void sendError(String url, int code, String info) {
		Intent intent = broadcast(TYPE_ERROR, url);
		intent.putExtra(EXTRA_ERROR_CODE, code);
		intent.putExtra(EXTRA_ERROR_INFO, info);
		sendBroadcast(intent);
	}

	/**
	 * Called from task threads; taking the same lock keeps the removal from racing a command that
	 * adds or starts the same url.
	 */
	private void finished(String url) {
		synchronized (mTasks) {
			mTasks.remove(url);
			if (mTasks.isEmpty()) {
				stopSelf();
			}
		}
	}

	/** 一个下载任务：已下载的部分留在文件里，继续时从文件末尾请求剩下的部分 */
	private class DownloadTask implements Runnable {
		private final String mUrl;
		/**
		 * Replaced on each start; a finished thread may be replaced, a live one may not.
		 */
		private Thread mThread;
		/**
		 * Volatile because pause writes it on the command thread while the download thread reads
		 * it in save.
		 */
		private volatile boolean mPaused;

		DownloadTask(String url) {
			mUrl = url;
		}

		/** 未在下载时开始（或继续）下载 */
		void start() {
			// A live thread blocks a new start, so continue right after pause does nothing until
			// the old thread has read its next chunk, seen the flag and exited.
			if (mThread != null && mThread.isAlive()) {
				return;
			}
			// Cleared before the thread starts, so an earlier pause does not stop the new run at
			// once.
			mPaused = false;
			mThread = new Thread(this, "DownloadTask");
			mThread.start();
		}

		void pause() {
			mPaused = true;
		}

		@Override
		public void run() {
			if (!DownloadUtils.isNetworkAvailable(DownloadService.this)) {
				// Returns without calling finished, so the task stays in mTasks and a later
				// continue or start-all retries it.
				sendError(mUrl, ERROR_NET_LOST, "network unavailable");
				return;
			}
			DownloadHttpClient client = DownloadHttpClient.newInstance("DownloadTask");
			try {
				// The local name is the last segment of the url's path plus any query, so a path
				// /pkg/game.apk gives game.apk.
				File file = new File(DownloadUtils.FILE_ROOT, new File(new URL(mUrl).getFile()).getName());
				// The bytes already on disk are the resume point: a 5000-byte file sends Range
				// bytes=5000-.
				long done = file.exists() ? file.length() : 0;
				HttpGet get = new HttpGet(mUrl);
				if (done > 0) {
					get.addHeader("Range", "bytes=" + done + "-");
				}
				HttpResponse response = client.execute(get);
				int status = response.getStatusLine().getStatusCode();
				// A 416 reply means the requested start is at or past the end, which is taken as a
				// complete file: code 3 is reported with the file name and the task is dropped
				// without a completion broadcast.
				if (status == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
					// 文件已完整下载
					sendError(mUrl, ERROR_FILE_COMPLETED, file.getName());
					finished(mUrl);
					return;
				}
				if (status != HttpStatus.SC_OK && status != HttpStatus.SC_PARTIAL_CONTENT) {
					sendError(mUrl, ERROR_INFO, "HTTP " + status);
					finished(mUrl);
					return;
				}
				// A 200 reply means the server ignored the Range and sends the whole file, so
				// writing restarts at 0 and save truncates the old bytes.
				if (status == HttpStatus.SC_OK) {
					done = 0;
				}
				HttpEntity entity = response.getEntity();
				// For a 206 reply the length covers only the remaining bytes, so the total adds
				// what is on disk: 5000 on disk and 15000 remaining give 20000.
				long total = done + entity.getContentLength();
				// Free space is compared with the bytes still to come, and an unknown length (-1)
				// skips the check; this return also skips finished, so the task stays for a retry.
				if (entity.getContentLength() > 0 && file.getParentFile().getUsableSpace() < entity.getContentLength()) {
					sendError(mUrl, ERROR_LESS_MEMORY, file.getParent());
					return;
				}
				if (save(entity.getContent(), file, done, total)) {
					sendBroadcast(broadcast(TYPE_COMPLETE, mUrl));
					finished(mUrl);
				} else {
					// 暂停：断开连接，不再读剩下的内容
					get.abort();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failure with the network still up is reported as 0 and one with the network
				// gone as 1; either way the task stays in mTasks for a retry.
				sendError(mUrl, DownloadUtils.isNetworkAvailable(DownloadService.this) ? ERROR_NET_FAILED : ERROR_NET_LOST,
						e.toString());
			} finally {
				// Disconnects in every case, including after a pause, which ends the transfer.
				client.close();
			}
		}

		/** 写入文件并广播进度；读完返回 true，暂停时返回 false（不关闭输入流） */
		private boolean save(InputStream in, File file, long done, long total) throws IOException {
			RandomAccessFile out = new RandomAccessFile(file, "rw");
			try {
				// Truncating to done drops bytes past the resume point, which matters after a 200
				// reply, when done is 0.
				out.setLength(done);
				out.seek(done);
				byte[] buf = new byte[8192];
				int lastPercent = -1;
				int n;
				while ((n = in.read(buf)) != -1) {
					// Checked after each read but before writing, so the chunk just read is
					// dropped; the file length still equals the bytes written, which is where the
					// next Range request starts.
					if (mPaused) {
						return false;
					}
					out.write(buf, 0, n);
					done += n;
					// Integer percent of total: 5000 on disk plus one 8192-byte chunk of 20000
					// gives 13192*100/20000 = 65. A broadcast goes out only when the value
					// changes, and an unknown total reports 0 once.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent != lastPercent) {
						lastPercent = percent;
						Intent progress = broadcast(TYPE_PROCESS, mUrl);
						progress.putExtra(EXTRA_PROGRESS, String.valueOf(percent));
						sendBroadcast(progress);
					}
				}
				// Only a finished read closes the input here; a paused return leaves it to the
				// client's disconnect.
				in.close();
				return true;
			} finally {
				out.close();
			}
		}
	}
}
