/*
 * Runs an SDK start-up check on a background thread. It shows a non-cancellable loading dialog,
 * posts the device id and channel id to the init endpoint, and parses the JSON reply into login,
 * payment, language, support-contact and update settings stored through PrefUtil. The installed
 * versionName, read in the constructor, is then compared with the server's version, and
 * enforce_update decides whether the user gets an optional prompt, a mandatory prompt or none.
 * Most paths end with the init listener receiving 0 or 1. The context must be an Activity, because
 * several steps cast it to one.
 */
package com.bp.sdkplatform.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.download.utils.DownloadUtils;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.listener.BPInitDidFinishListener;
import com.bp.sdkplatform.util.BPCheck;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.util.WXAPI;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BPAppUpdataAsyncTask extends AsyncTask<String, Void, String> {

	private Dialog mDiaglog;
	private int enforceUpdate = -1;
	private Context mContext;
	private String mUrl = "";
	private int count = 0;
	private String gameVersion;
	private BPInitDidFinishListener listener;

	private String version;
	private String deviceId;

	protected BPDownloadMain downloadMain = null;
	private volatile long start_time;

	/**
	 * Reads the installed versionName here; it becomes the local side of the comparison in
	 * showTips. The device id is also fetched up front so that httpRequest can send it from the
	 * background thread.
	 */
	public BPAppUpdataAsyncTask(Context context, BPInitDidFinishListener listener) {
		if (null != context) {
			this.mContext = context;
		}

		if (null != listener) {
			this.listener = listener;
		}
		count = 0;

		deviceId = BPPlatformEntry.getInstance().BPGetDeviceId(mContext);

		PackageManager manger = mContext.getPackageManager();
		try {
			PackageInfo info = manger.getPackageInfo(mContext.getPackageName(), 0);
			version = info.versionName;
			BPUserInfo.getInstance().setGameVersion(version);
			Log.d("joe", "app version = " + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Marks construction time, so doInBackground can log how long the task waited before it
		// started running.
		start_time = System.currentTimeMillis();
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showLoading(mContext);
	}

	@Override
	protected String doInBackground(String... params) {
		Log.d("joe", "schedule time cost: " + ((System.currentTimeMillis() - start_time) / 1000.0));
		String ret = "";
		// With no network, a toast is posted to the UI thread and "" is returned. onPostExecute
		// then fails to parse "" as JSON and reports callback(1).
		if (HttpUtil.checkNetWorkStatus(mContext)) {
			ret = httpRequest();
			try {
				// Delays the return by 1.5 s after the request, so onPostExecute, and with it the
				// dismissal of the loading dialog, comes no sooner than that.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(mContext, MResource.findString(mContext, "bp_public_net_unuse"), Toast.LENGTH_SHORT).show();
				}
			});
		}

		return ret;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.d("joe", "SDK Init..app updata check ret = " + result);
		try {
			// Every getString or getInt below on a key that is absent throws JSONException and
			// jumps to the catch at the end. The exceptions are enforce_update and community,
			// which have their own handlers. The read of channel_name discards its value but still
			// requires the key.
			JSONObject sdkRet = new JSONObject(result);

			sdkRet.getString("channel_name");
			int tyLanguage;
			String loginMode = sdkRet.getString("login_mode");

			// login_mode arrives as a string holding a JSON array, so it is parsed a second time.
			// Each element is cast to Integer, so the entries must be plain integers.
			JSONArray loginModeList = new JSONArray(loginMode);
			int[] tyLoginMode = new int[loginModeList.length()];
			for (int i = 0; i < loginModeList.length(); i++) {
				tyLoginMode[i] = ((Integer) loginModeList.get(i)).intValue();
			}
			// store login mode
			PrefUtil.setLoginByQQ(mContext, "false");
			// All flags are reset to false before the loop, so a login mode the server no longer
			// lists is switched off. The loop maps 5 to QQ, 6 to Weibo, 7 to WeChat, 8 to Facebook
			// and 9 to Google, and ignores other codes.
			PrefUtil.setLoginByWEIBO(mContext, "false");
			PrefUtil.setLoginByWx(mContext, "false");
			PrefUtil.setLoginByFB(mContext, "false");
			PrefUtil.setLoginByGoogle(mContext, "false");
			for (int i = 0; i < tyLoginMode.length; i++) {
				if (tyLoginMode[i] == 5) {
					PrefUtil.setLoginByQQ(mContext, "true");
				} else if (tyLoginMode[i] == 6) {
					PrefUtil.setLoginByWEIBO(mContext, "true");
				} else if (tyLoginMode[i] == 8) {
					PrefUtil.setLoginByFB(mContext, "true");
				} else if (tyLoginMode[i] == 7) {
					PrefUtil.setLoginByWx(mContext, "true");
					// wx_app_id is required only when code 7 is present. It has to be stored in
					// BPConstant before WXAPI.init reads it.
					String wxAppId = sdkRet.getString("wx_app_id");
					BPConstant.WX_APP_ID = wxAppId;
					WXAPI.init((Activity) mContext);
				} else if (tyLoginMode[i] == 9) {
					PrefUtil.setLoginByGoogle(mContext, "true");
				}
			}

			String payMode = sdkRet.getString("pay_mode");
			JSONArray payModeList = new JSONArray(payMode);
			int[] tyPayMode = new int[payModeList.length()];
			for (int i = 0; i < payModeList.length(); i++) {
				tyPayMode[i] = ((Integer) payModeList.get(i)).intValue();
			}
			// store pay mode
			PrefUtil.setPayByPal(mContext, "false");
			// Same reset-then-set pattern as login. Code 1 enables AliPal, 2 enables Pal and 5
			// enables Iab.
			PrefUtil.setPayByAliPal(mContext, "false");
			PrefUtil.setPayByIab(mContext, "false");
			for (int i = 0; i < tyPayMode.length; i++) {
				if (tyPayMode[i] == 1) {
					PrefUtil.setPayByAliPal(mContext, "true");
				}
				if (tyPayMode[i] == 2) {
					PrefUtil.setPayByPal(mContext, "true");
				}
				if (tyPayMode[i] == 5) {
					PrefUtil.setPayByIab(mContext, "true");
				}
			}
			tyLanguage = sdkRet.getInt("language");
			PrefUtil.setLanguage(mContext, tyLanguage);
			gameVersion = sdkRet.getString("version");
			PrefUtil.setGameVersion(mContext, gameVersion);
			int status = sdkRet.getInt("status");
			// Status 1 and status 2 set the same pay path. Any other value leaves BP_PATH_PAY as
			// it was, but the value is still saved.
			if (1 == status) {
				System.out.println("========外网正式 Online Mode:=======");
				BPConstant.BP_PATH_PAY = BPConstant.SDK_SERVER_URL + "/pay/create/?";
			} else if (2 == status) {
				BPConstant.BP_PATH_PAY = BPConstant.SDK_SERVER_URL + "/pay/create/?";
			}
			PrefUtil.setStatus(mContext, status);
			String cs_qq = sdkRet.getString("cs_qq");
			PrefUtil.setCsQq(mContext, cs_qq);
			String cs_phone = sdkRet.getString("cs_phone");
			PrefUtil.setCsPhone(mContext, cs_phone);
			String gameWebsite = sdkRet.getString("game_website");
			PrefUtil.setWebsite(mContext, gameWebsite);
			sdkRet.getString("android_download");
			try {
				// enforce_update is optional. When it is missing it becomes 0, which in showTips
				// means no prompt even when a newer version exists.
				enforceUpdate = sdkRet.getInt("enforce_update");
			} catch (JSONException e) {
				e.printStackTrace();
				enforceUpdate = 0;
			}
			PrefUtil.setUpdateable(mContext, enforceUpdate);

			gameVersion = sdkRet.getString("version");
			// The download URL is trimmed here. It is only validated later, when the user confirms
			// the update.
			mUrl = sdkRet.getString("android_download").trim();
			String icon = sdkRet.getString("icon");
			BPUserInfo.getInstance().setGameIconUrl(icon);

			try {
				// community is optional. Any failure only logs, so parsing of the rest of the
				// reply is not affected.
				String community = sdkRet.getString("community");
				PrefUtil.setCommunityUrl(mContext, community);

			} catch (Exception e) {
				Log.i("joe", "No community info.");
			}

		} catch (JSONException e) {
			// Reached for a malformed reply, including the "" returned after a network or request
			// failure. Setting gameVersion to null skips showTips, and the listener gets 1.
			e.printStackTrace();
			Log.e("joe", "check your channeId, sdk init..app updata check fail, ret=" + result);
			gameVersion = null;
			if (listener != null) {
				listener.callback(1);
			}
		}
		// The loading dialog is dismissed before any update prompt is shown.
		hideLoading();
		if (gameVersion != null) {
			showTips(mContext);
		}
	}

	/**
	 * The channel id is sent both as a form parameter and as a suffix of the init URL. On any
	 * exception the method returns "", which onPostExecute treats as a failed init.
	 */
	private String httpRequest() {
		Log.d("joe", "http request init");
		HashMap<String, String> params = new HashMap<String, String>();
		params.clear();
		params.put("deviceId", deviceId);
		params.put("channelId", BPUserInfo.getInstance().getChannelId());
		HttpURLConnection conn;
		String ret = "";
		try {
			conn = (HttpURLConnection) HttpUtil.sendPostRequest(BPConstant.BP_PATH_SDK_INIT + BPUserInfo.getInstance().getChannelId(), params,
					null);
			InputStream is = conn.getInputStream();
			ret = HttpUtil.read2String(is);
		} catch (Exception e) {
			try {
				e.printStackTrace();
				Log.e("joe", "sdk init failed, ret=" + ret);
				hideLoading();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Runs on the UI thread, so the background thread can also call it. An existing dialog is
	 * reused; otherwise a new one is built at 310×235 dp, converted to pixels.
	 */
	protected void showLoading(Context context) {
		final Context c = context;
		((Activity) context).runOnUiThread(new Runnable() {

			public void run() {
				if (null == mDiaglog) {
					mDiaglog = new Dialog(c, MResource.findStyle(mContext, "BPLoginDialog"));
					mDiaglog.setCancelable(false);
					mDiaglog.setOnKeyListener(keylistener);
					RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(
							MResource.findLayout(mContext, "bp_update_check"), null);
					int ww = BPCommonUtil.dip2px(c, 310);
					int hh = BPCommonUtil.dip2px(c, 235);

					mDiaglog.addContentView(view, new ViewGroup.LayoutParams(ww, hh));
				}
				mDiaglog.show();
			}
		});
	}

	/**
	 * Clearing mDiaglog means a second call does nothing and the next showLoading builds a fresh
	 * dialog.
	 */
	protected void hideLoading() {
		try {
			if (null != mDiaglog) {
				mDiaglog.dismiss();
				mDiaglog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Consumes the first Back press (repeat count 0), so neither the loading dialog nor the update
	 * prompt reacts to it. Repeated Back events and all other keys are passed on.
	 */
	private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			if (keyCode == KeyEvent.KEYCODE_BACK) {

				if (event.getRepeatCount() != 0) {
					return false;
				}
				return true;
			}
			return false;
		}

	};

	/**
	 * 显示提示信息
	 */
	private void showTips(final Context context) {
		// Decision table when the server version is newer: enforceUpdate 2 gives a forced prompt,
		// 1 an optional prompt, and 0 calls callback(0) at once. Any other value leaves title
		// empty, so no dialog is shown and the listener is not called.
		String title = "";
		if (isAppNewVersion(version, gameVersion)) {
			if (2 == enforceUpdate) {
				title = context.getResources().getString(MResource.findString(mContext, "bp_app_version_check_have_enforce"));
			} else if (1 == enforceUpdate) {
				title = context.getResources().getString(MResource.findString(mContext, "bp_app_version_check_have_normal"));
			} else if (0 == enforceUpdate) {

				if (listener != null) {
					listener.callback(0);
				}
				return;
			}

			if (!title.equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(MResource.findString(mContext, "bp_public_dialog_title"));
				builder.setMessage(title);
				builder.setCancelable(false);
				builder.setOnKeyListener(keylistener);
				builder.setPositiveButton(MResource.findString(mContext, "bp_public_dialog_ensure"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirm outcomes are as follows. With network and a URL that starts with
						// "http" and ends with ".apk", the download starts and the listener gets
						// 1. A malformed URL cancels the update and the listener gets 0. With no
						// network, the listener gets 1.
						if (DownloadUtils.isNetworkAvailable(mContext)) {
							if (!BPCheck.isNullOrEmpty(mUrl) && mUrl.startsWith("http") && mUrl.endsWith(".apk")) {
								BPDownloadMain downloadMain = BPDownloadMain.getInstance(mContext, mUrl);
								downloadMain.startDownload();
								if (listener != null) {
									listener.callback(1);
								}
							} else {
								BPToast.makeText(mContext, "更新地址不正确,已取消更新");
								if (listener != null) {
									listener.callback(0);
								}
							}
						} else {
							BPToast.makeText(mContext, MResource.findString(mContext, "bp_public_net_unuse"));
							if (listener != null) {
								listener.callback(1);
							}
						}
					}
				});

				// 非强制更新时允许取消
				if (2 != enforceUpdate) {
					// The Cancel button exists only for optional updates. Because the dialog is
					// also non-cancellable, a forced update leaves Confirm as the only way out.
					builder.setNegativeButton(MResource.findString(mContext, "bp_public_dialog_cancle"), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (listener != null) {
								listener.callback(0);
							}
						}
					});
				}
				AlertDialog alert = builder.create();
				alert.show();
			}
		} else {
			// 已是最新版本则跳过更新
			if (listener != null) {
				listener.callback(0);
			}
		}
	}

	/**
	 * 版本比较
	 */
	public static boolean isAppNewVersion(String localVersion, String onlineVersion) {
		// Compares numeric dot-separated segments up to the shorter length. For example, "1.2"
		// against "1.10" is true because 10 > 2, "1.2" against "1.2.1" is true because online has
		// more segments, and "1.2.1" against "1.2" is false. Identical strings or an empty online
		// version give false without any parsing.
		boolean newer = false;
		if (!localVersion.equals(onlineVersion) && !TextUtils.isEmpty(onlineVersion)) {
			String[] localArray = localVersion.split("\\.");
			String[] onlineArray = onlineVersion.split("\\.");
			// Only the segments both versions share are compared. A difference in length is
			// settled by the length test inside the loop.
			int len = (localArray.length < onlineArray.length ? localArray.length : onlineArray.length);
			try {
				for (int i = 0; i < len; i++) {
					if (Integer.parseInt(onlineArray[i]) > Integer.parseInt(localArray[i])) {
						newer = true;
						break;
					}
					if (Integer.parseInt(onlineArray[i]) < Integer.parseInt(localArray[i])) {
						newer = false;
						break;
					}
					// equal so far: only more segments online make it newer
					newer = onlineArray.length > localArray.length;
				}
			} catch (NumberFormatException e) {
				// a segment that is not a number cannot be compared: no update is offered
				newer = false;
			}
		}
		return newer;
	}

}
