/*
 * Acts as the single entry object a game calls into the SDK: it fills the shared BPUserInfo
 * singleton from the launching intent, package info and manifest metadata, then starts a
 * BPAppUpdataAsyncTask that reports to the init listener. Login, logout, payment, forum, chat,
 * share and account requests are passed on to helper utilities or to activities started with
 * FLAG_ACTIVITY_NEW_TASK. Shared state lives in BPUserInfo, in PrefUtil preferences and in static
 * fields here (listeners, orientation, auto-start flag, ID-card dialog). Billing query results and
 * WeChat payment flags are instance fields on the one object returned by getInstance. The channel
 * id, game version and device id that later calls read from BPUserInfo are stored by the BPSDKInit
 * overloads.
 */
package com.bp.sdkplatform.entry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.bp.sdkplatform.activity.BPDynActivity;
import com.bp.sdkplatform.activity.BPIabPayActivity;
import com.bp.sdkplatform.activity.BPPayActivity;
import com.bp.sdkplatform.activity.BPPlatformActivity;
import com.bp.sdkplatform.activity.BPPublicActivity;
import com.bp.sdkplatform.activity.TYIDCardAuthDialog;
import com.bp.sdkplatform.activity.TYShareActivity;
import com.bp.sdkplatform.billing.BPBillingManager;
import com.bp.sdkplatform.billing.IabHelper;
import com.bp.sdkplatform.billing.IabResult;
import com.bp.sdkplatform.billing.Inventory;
import com.bp.sdkplatform.callPackBeans.BPRechargeCallBack;
import com.bp.sdkplatform.chat.BPChatParams;
import com.bp.sdkplatform.chat.BPMusicController;
import com.bp.sdkplatform.chat.TYChatActivity;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.download.BPAppUpdataAsyncTask;
import com.bp.sdkplatform.listener.BPInitDidFinishListener;
import com.bp.sdkplatform.listener.BPLoginListener;
import com.bp.sdkplatform.listener.BPLogoutListener;
import com.bp.sdkplatform.listener.BPPlatformExitListener;
import com.bp.sdkplatform.listener.TYQuerySkuListener;
import com.bp.sdkplatform.listener.TYRealNameAuthListener;
import com.bp.sdkplatform.payplatform.BPOrderInfo;
import com.bp.sdkplatform.share.TYShareInfo;
import com.bp.sdkplatform.share.TYSharePlatform;
import com.bp.sdkplatform.util.AdvertisingIdClient;
import com.bp.sdkplatform.util.BPCallBackUtil;
import com.bp.sdkplatform.util.BPCheck;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPMemoryUtil;
import com.bp.sdkplatform.util.BPRoleHelper;
import com.bp.sdkplatform.util.BPRoleInfo;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.util.TYAccManagerUtil;
import com.bp.sdkplatform.util.UUIDFactory;
import com.bp.sdkplatform.util.WXAPI;
import com.bp.sdkplatform.view.BpBindPhoneDialog;
import com.bp.sdkplatform.view.BpPhoneVerifyListener;
import com.sdk.util.DES;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class BPPlatformEntry {

	// 语言
	public static final int BP_LANG_SIMPLE_CHINESE = 0;
	/**
	 * Language ids read by BPSetLanguage's switch; any other value falls back to the device
	 * default locale.
	 */
	public static final int BP_LANG_TAIWAN = 1;
	public static final int BP_LANG_ENGLISH = 2;
	public static final int BP_LANG_JAPANESE = 3;

	// SDK初始化回调
	public static final int SDK_INIT_SUCCESSED = 0;
	/**
	 * Sent to BPInitDidFinishListener; this class sends SDK_INIT_FAIL itself when no network is
	 * available, and other outcomes come from BPAppUpdataAsyncTask.
	 */
	public static final int SDK_INIT_FAIL = 1;

	// 登录注销
	public static final int LOGOUT_BY_DEFAULT = 0;
	/**
	 * BPLogout passes LOGOUT_BY_DEFAULT to BPLoginUtil.accLogout.
	 */
	public static final int LOGOUT_BY_BP = 1;

	// 登录的返回值
	public static final int LOGIN_SUCCESSED = 0;
	public static final int LOGIN_FAIL = 1;

	// 屏幕方向
	public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;
	/**
	 * Orientation codes read by initScreenOrientation; any value other than 0 or 1 (AUTO included)
	 * maps to the sensor orientation.
	 */
	public static final int SCREEN_ORIENTATION_PORTRAIT = 1;
	public static final int SCREEN_ORIENTATION_AUTO = 2;

	// 实名认证结果
	public static final int AUTH_SUCCESSED = 0;// 实名认证成功
	public static final int AUTH_FAIL = 1;// 实名认证失败
	public static final int AUTH_CANCEL = 2;// 取消实名认证

	/**
	 * Result codes passed to TYQuerySkuListener by Getlocalized.
	 */
	public static final int QUERY_SUCCESSED = 0;// 商品信息查询成功
	public static final int QUERY_FAIL = 1;// 商品信息查询失败

	BPBillingManager mBillingManager;
	String version;
	int status;
	String androidDownload;
	private int enforceUpdate;
	/**
	 * Static, so a listener registered through BPSetOnLogoutListener is what BPGetLogoutListener
	 * hands back to any caller.
	 */
	private static BPLogoutListener mLogoutListener;
	private static BPPlatformExitListener mExitListener;
	private static BPInitDidFinishListener mInitDidFinishListener;

	/**
	 * Created once and reused. Its auth listener is set only when it is created, so a later
	 * showRealNameRegistration call keeps the first listener until dismissRealNameRegistration
	 * clears this field.
	 */
	private static TYIDCardAuthDialog mIDCardAuthDialog = null;
	/**
	 * Starts as portrait until BPSetScreenOrientation changes it.
	 */
	private static int mScreenOrientation = SCREEN_ORIENTATION_PORTRAIT;

	private int tyLanguage;
	/**
	 * Login and pay mode codes that init() turns into PrefUtil flags; while either array is null,
	 * init() leaves the stored flags untouched.
	 */
	private int[] tyLoginMode;
	private int[] tyPayMode;
	private String channelName;

	private static BPPlatformEntry mBPEnterPlatform = null;

	/**
	 * Set by BPFlagInitInLaunchActivity and read back by BPIsAutoStart.
	 */
	private static boolean mIsAutoStart = false;

	/**
	 * Creates the instance lazily on the first call and returns that same instance on every later
	 * call.
	 */
	public static BPPlatformEntry getInstance() {
		if (mBPEnterPlatform == null) {
			mBPEnterPlatform = new BPPlatformEntry();
		}
		return mBPEnterPlatform;
	}

	public void showRealNameRegistration(Context act,
			TYRealNameAuthListener listener) {
		if (mIDCardAuthDialog == null) {
			// The dialog is built with the "BPLoginDialog" style looked up through MResource,
			// using the context from the first call.
			mIDCardAuthDialog = new TYIDCardAuthDialog(act,MResource.findStyle(act, "BPLoginDialog"));
			mIDCardAuthDialog.setAuthListener(listener);
		}
		mIDCardAuthDialog.show();
	}

	public void dismissRealNameRegistration() {
		// Clearing the field after dismiss makes the next show call build a new dialog and attach
		// that call's listener.
		if (mIDCardAuthDialog != null)
			mIDCardAuthDialog.dismiss();
		mIDCardAuthDialog = null;
	}

	public boolean isRealNameAuthed() {
		return BPUserInfo.getInstance().isAuth();
	}

	// 判断是否由bpsdk自动启动
	public void BPFlagInitInLaunchActivity(Activity act) {
		// Only the exact extra value "bpsdk" sets the flag; a missing extra gives null, and
		// "bpsdk".equals(null) is false.
		String openType = act.getIntent().getStringExtra("openType");
		Log.e("bpsdk", "openType = " + openType);
		mIsAutoStart = "bpsdk".equals(openType);
	}

	public boolean BPIsAutoStart() {
		return mIsAutoStart;
	}

	// 初始化入口，初始化结果通过回调返回
	public void BPSDKInit(Context context, BPInitDidFinishListener listener) {
		// The context is cast to Activity to read its launch intent, so a non-Activity context
		// throws ClassCastException here.
		final Activity mGameActivity = (Activity) context;
		Intent intent = mGameActivity.getIntent();
		String username = intent.getStringExtra("username");
		String password = intent.getStringExtra("password");

		// Credentials arrive DES-encrypted in the intent. If either decryption throws, the
		// username is blanked, but the password keeps whichever value it held at the moment of
		// failure.
		if (username != null && !"".equals(username)) {
			try {
				username = DES.decryptDES(username);
				password = DES.decryptDES(password);
			} catch (Exception e) {
				e.printStackTrace();
				username = "";
			}

			BPUserInfo.getInstance().setIWYAcc(username);
			BPUserInfo.getInstance().setIWYPwd(password);

		}

		// Stored statically so the other BPSDKInit overload and later callers can reach the same
		// listener.
		mInitDidFinishListener = listener;

		// 默认渠道号
		BPCommonUtil.initChannelId(context, "10002");

		// Version name and app label are stored for later requests; a lookup failure is only
		// logged and leaves them unset.
		try {
			String pkName = context.getPackageName();
			String versionName = context.getPackageManager().getPackageInfo(
					pkName, 0).versionName;
			BPUserInfo.getInstance().setGameVersion(versionName);
			BPUserInfo.getInstance().setGameName(String.valueOf(
					context.getApplicationInfo().loadLabel(context.getPackageManager())));
		} catch (Exception e) {
			e.printStackTrace();
		}

		parseQQAppId(context);

		// If an advertising id is already stored, the device id comes from UUIDFactory and the
		// update check starts at once. Otherwise the id is fetched on a background thread and the
		// check is delayed.
		String advertiseId = BPUserInfo.getInstance().getAdvertiseId();
		Log.d("joe", "advertise id: " + advertiseId);
		if (advertiseId != null && !"".equals(advertiseId)) {
			String mMacAddress = UUIDFactory.id();
			System.out.println("======Mac Address:" + mMacAddress);
			BPUserInfo.getInstance().setMacAddress(mMacAddress);

			if (HttpUtil.checkNetWorkStatus(context)) {
				BPAppUpdataAsyncTask task = new BPAppUpdataAsyncTask(context,
						listener);
				task.execute();
			} else {
				Toast.makeText(
						context,
						MResource.findString(context,
								"bp_public_net_unuse"),
						Toast.LENGTH_SHORT).show();
				if (listener != null) {
					listener.callback(SDK_INIT_FAIL);
				}
			}

		} else {

			// 首先获取广告ID
			final Context ctx = context;
			// A single-thread executor runs the lookup once. shutdown() after submission lets the
			// queued task finish and then releases the thread.
			ExecutorService adIdExecutor = Executors.newSingleThreadExecutor();
			adIdExecutor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						AdvertisingIdClient.AdInfo mAdInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
						String Id = mAdInfo.getId();
						Log.d("joe", "getAdvertising ID：" + Id);
						// When the advertising id is empty, the UUIDFactory id fills both the
						// advertise id and the MAC field. When the lookup throws, only the MAC
						// field is set, so the advertise id stays empty and the next init takes
						// this branch again.
						if (Id == null || "".equals(Id)) {
							String mMacAddress = UUIDFactory.id();
							System.out.println("======Mac Address:"
									+ mMacAddress);
							BPUserInfo.getInstance()
									.setMacAddress(mMacAddress);

							BPUserInfo.getInstance().setAdvertiseId(
									mMacAddress);
						} else {
							BPUserInfo.getInstance().setAdvertiseId(Id);
							BPUserInfo.getInstance().setMacAddress(Id);
						}
					} catch (Exception e) {
						e.printStackTrace();
						String mMacAddress = UUIDFactory.id();
						System.out.println("======Mac Address:" + mMacAddress);
						BPUserInfo.getInstance().setMacAddress(mMacAddress);

					}
				}
			});
			adIdExecutor.shutdown();

			// 延迟1秒后再检查更新
			Handler mHandler = new Handler();
			final BPInitDidFinishListener mlistener = listener;
			// The 1000 ms delay does not wait on the executor. If the advertising-id lookup is
			// still running, the update task starts without the id.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (HttpUtil.checkNetWorkStatus(ctx)) {
						BPAppUpdataAsyncTask task = new BPAppUpdataAsyncTask(
								ctx, mlistener);
						Log.d("joe", "1111111111112222222");
						// The task runs on a fresh cached thread pool instead of AsyncTask's
						// default serial executor.
						task.executeOnExecutor(Executors.newCachedThreadPool());
					} else {
						Toast.makeText(
								ctx,
								MResource.findString(ctx,
										"bp_public_net_unuse"),
								Toast.LENGTH_SHORT).show();
						if (mlistener != null) {
							mlistener.callback(SDK_INIT_FAIL);
						}
					}
				}
			}, 1000);

		}

	}

	// 初始化入口，可指定渠道号
	public void BPSDKInit(Context context, String channelID2) {
		// Differs from the listener overload in three ways: the channel id can be supplied, there
		// is no advertising-id lookup, and results go to the stored mInitDidFinishListener. That
		// listener comes from BPSetOnSDKInitListener or an earlier init; if it is null, a network
		// failure is reported only by the toast.
		final Activity mGameActivity = (Activity) context;
		Intent intent = mGameActivity.getIntent();
		String username = intent.getStringExtra("username");
		String password = intent.getStringExtra("password");

		if (username != null && !"".equals(username)) {
			try {
				username = DES.decryptDES(username);
				password = DES.decryptDES(password);
			} catch (Exception e) {
				e.printStackTrace();
				username = "";
			}

			BPUserInfo.getInstance().setIWYAcc(username);
			BPUserInfo.getInstance().setIWYPwd(password);

		}

		// A null or empty channelID2 falls back to initChannelId with "10002"; otherwise the given
		// id is stored directly.
		if (BPCheck.isNullOrEmpty(channelID2)) {
			// 没有传渠道号，则赋值默认的渠道号
			BPCommonUtil.initChannelId(context, "10002");
		} else {
			// 传了渠道号
			BPUserInfo.getInstance().setChannelId(channelID2);
		}

		try {
			String pkName = context.getPackageName();
			String versionName = context.getPackageManager().getPackageInfo(
					pkName, 0).versionName;
			BPUserInfo.getInstance().setGameVersion(versionName);
			BPUserInfo.getInstance().setGameName(String.valueOf(
					context.getApplicationInfo().loadLabel(context.getPackageManager())));
		} catch (Exception e) {
			e.printStackTrace();
		}

		parseQQAppId(context);

		// In this overload the device id always comes from UUIDFactory.
		String mMacAddress = UUIDFactory.id();
		BPUserInfo.getInstance().setMacAddress(mMacAddress);

		if (HttpUtil.checkNetWorkStatus(context)) {
			BPAppUpdataAsyncTask task = new BPAppUpdataAsyncTask(context, mInitDidFinishListener);
			task.execute();
		} else {
			Toast.makeText(context,
					MResource.findString(context, "bp_public_net_unuse"),
					Toast.LENGTH_SHORT).show();
			if (mInitDidFinishListener != null) {
				mInitDidFinishListener.callback(SDK_INIT_FAIL);
			}
		}
	}

	// 解析QQAPPID
	private void parseQQAppId(Context cotext) {
		// Missing metadata gives 0, and so does a missing key, because Bundle.getInt defaults to
		// 0. In both cases QQ_APP_ID becomes "0".
		int metadata_qqAppId = 0;
		try {
			ApplicationInfo appInfo = cotext.getPackageManager()
					.getApplicationInfo(cotext.getPackageName(),
							PackageManager.GET_META_DATA);

			metadata_qqAppId = appInfo.metaData == null ? 0 : appInfo.metaData.getInt("NEWBP_QQ_APPID");

			Log.d("joe", "----->>metadata qq_appid: " + metadata_qqAppId);

			// Stored as a string in a static constant field, so later code reads the value from
			// this init.
			BPConstant.QQ_APP_ID = metadata_qqAppId + "";

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	// SDK初始化后设置渠道号
	public void setChannelID(Context context, String channelID2) {
		// Same channel rule as the two-argument BPSDKInit, for callers that choose the channel
		// after init.
		if (BPCheck.isNullOrEmpty(channelID2)) {
			// 没有传渠道号，则赋值默认的渠道号
			BPCommonUtil.initChannelId(context, "10002");
		} else {
			// 传了渠道号
			BPUserInfo.getInstance().setChannelId(channelID2);
		}
	}

	// 平台初始化之后，初始化PrefUtil内信息
	public void init(Context mContext) {
		// 登录、支付方式已在初始化时按服务器配置保存到PrefUtil；没有方式列表时保留它们
		if (tyLoginMode == null || tyPayMode == null) {
			return;
		}
		// qq、微博登录等信号量
		PrefUtil.setLoginByQQ(mContext, "false");
		PrefUtil.setLoginByWEIBO(mContext, "false");
		// Both flags are reset to "false" first, so a mode missing from the current list is
		// cleared. Only codes 5 and 6 switch a flag on; for example, modes {1,5} leave QQ on and
		// Weibo off.
		for (int i = 0; i < tyLoginMode.length; i++) {
			int loginMode = tyLoginMode[i];
			// QQ
			if (loginMode == 5) {
				PrefUtil.setLoginByQQ(mContext, "true");
			}
			// 微博
			if (loginMode == 6) {
				PrefUtil.setLoginByWEIBO(mContext, "true");
			}
		}

		// 支付信号量
		PrefUtil.setPayByPal(mContext, "false");
		PrefUtil.setPayByAliPal(mContext, "false");
		PrefUtil.setPayByIab(mContext, "false");
		for (int i = 0; i < tyPayMode.length; i++) {
			int payMode = tyPayMode[i];
			// 支付宝
			if (payMode == 1) {
				PrefUtil.setPayByAliPal(mContext, "true");
			}
			// PayPal
			if (payMode == 2) {
				PrefUtil.setPayByPal(mContext, "true");
			}

			// IAB
			if (payMode == 3) {
				PrefUtil.setPayByIab(mContext, "true");
			}
		}

	}

	// BP imp login
	public void BPLogin(Context context, BPLoginListener bpLoginListener) {
		// The listener is stored before autoLoginCheck runs, so the check can report its result
		// through it.
		BPLoginUtil.setLoginListener(bpLoginListener);
		BPLoginUtil.autoLoginCheck(context);
	}

	// TY imp login
	public void TYLogin(Context context) {
		BPLoginUtil.showDiag(context);
	}

	// Allow login from third app
	public void BPAllowLoginFormThirdApp(Context context, boolean auto) {
		// Acts only when the caller passes auto=true and PrefUtil reports no saved auto-login. The
		// "loginInfo" extra is then forwarded if it is non-empty.
		if (auto && !PrefUtil.isAutoLogin(context)) {
			final Activity mGameActivity = (Activity) context;
			Intent intent = mGameActivity.getIntent();
			String username = intent.getStringExtra("loginInfo");
			if (username != null && !"".equals(username)) {
				BPLoginUtil.LoginFormThirdApp(context, username);
			}
		}
	}

	public void BPLogout(Context context) {
		// The pendant window is removed before the account is logged out.
		BPDestroyPendant(context);
		BPLoginUtil.accLogout(context, LOGOUT_BY_DEFAULT);
	}

	public boolean BPIsLogined() {
		return BPUserInfo.getInstance().isLogin();
	}

	public void BPSetLanguage(Context context, int languageId) {
		Log.d("joe", "set Language Id: " + languageId);
		// The locale is changed on this context's Resources configuration through
		// updateConfiguration. For example, languageId 7 matches no case and sets
		// Locale.getDefault().
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		switch (languageId) {
		case BP_LANG_SIMPLE_CHINESE:
			config.locale = Locale.SIMPLIFIED_CHINESE;
			break;
		case BP_LANG_TAIWAN:
			config.locale = Locale.TAIWAN;
			break;
		case BP_LANG_ENGLISH:
			config.locale = Locale.ENGLISH;
			break;
		case BP_LANG_JAPANESE:
			config.locale = Locale.JAPANESE;
			break;

		default:
			config.locale = Locale.getDefault();
			break;
		}
		context.getResources().updateConfiguration(config, dm);
	}

	public void BPEnterPlatform(Context mContext) {

	}

	public void BPAccessAccountManager(Context context) {
		Intent intent = new Intent();
		// The integer "id" extra tells BPPlatformActivity which screen to open; this method passes
		// 3.
		intent.setClass(context, BPPlatformActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("id", 3);
		context.startActivity(intent);
		BPCommonUtil.setActivityAnim(context);
	}

	public void TYAccessAccountManager(Context context) {
		TYAccManagerUtil.showAccDialog(context);
	}

	public void BPAccessBindPhone(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, BPPlatformActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Same activity as the account manager, opened with screen id 6.
		intent.putExtra("id", 6);
		context.startActivity(intent);
		BPCommonUtil.setActivityAnim(context);
	}

	// 设置SDK初始化回调
	public void BPSetOnSDKInitListener(
			BPInitDidFinishListener initDidFinishListener) {
		// Replaces any listener stored earlier by BPSDKInit; the last one set is the one the
		// one-string-argument overload reports to.
		mInitDidFinishListener = initDidFinishListener;
	}

	// 游戏调用此方法设置监听处理自身的logout流程
	public void BPSetOnLogoutListener(BPLogoutListener logoutListener) {
		mLogoutListener = logoutListener;
	}

	// 游戏调用此方法设置监听处理自身的Exit流程
	public void BPPlatformExit(BPPlatformExitListener bpExitListener) {
		// Only stores the listener; BPDoExit is what calls it.
		mExitListener = bpExitListener;
	}

	public BPLogoutListener BPGetLogoutListener() {
		return mLogoutListener;
	}

	/*
	 * 游戏退出接口，在游戏退出的时候调用
	 */
	public void BPDoExit() {
		// Does nothing if no listener was registered through BPPlatformExit.
		if (mExitListener != null) {
			mExitListener.callback();
			Log.d("BPSDK", "----exit back to game ! ExitListener called !");
		}

	}

	// 上传伪角色信息
	public void BPUploadRoleInfo(String serverId, String serverName,
			String roleId, String roleName, String roleLevel, String balance,
			String partyName, String vipLevel, long creatRoleTime,
			long activityTime) {
		// The two timestamps are converted to strings before upload.
		BPHttpAction.uploadRoleInfo(serverId, serverName, roleId, roleName,
				roleLevel, balance, partyName, vipLevel,
				String.valueOf(creatRoleTime), String.valueOf(activityTime));
	}

	// 创建当前选区角色
	public void BPCreateRole(Context context, BPRoleInfo roleInfo) {
		BPRoleHelper.createRole(roleInfo);
		// The area label is the server id followed by "区"; for example, serverId "3" gives "3区".
		String areaString = roleInfo.getServerId() + "区";
		BPLoginUtil.updateContent(context, BPUserInfo.getInstance()
				.getGameName(), roleInfo.getRoleName(), areaString);
	}

	// 登入当前选区角色
	public void BPRoleLogin(BPRoleInfo roleInfo) {
		BPRoleHelper.roleLogin(roleInfo);
	}

	// 登出当前选区角色
	public void BPRoleLoginOut(BPRoleInfo roleInfo) {
		BPRoleHelper.roleLoginOut(roleInfo);
	}

	// 游戏退出提醒接口
	public void BPBackPressed() {
		BPHttpAction.backPressed();
	}

	// 直接进入支付界面
	public void BPAccessPay(final Context context, BPOrderInfo orderInfo,
			final String PublicKey, final String[] skus, final String[] prices,
			BPRechargeCallBack callBack) {
		// 如果没有使用iab支付方式
		if (!PrefUtil.isPayByIab(context)) {
			// The non-IAB path passes only the order. The recharge callback is registered before
			// the activity starts, so it is in place when the activity reports back.
			Intent intent = new Intent(context, BPPayActivity.class);
			intent.putExtra("orderInfo", orderInfo);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			BPCallBackUtil.getInstance().setRechargeCallBack(callBack);
			context.startActivity(intent);
			BPCommonUtil.setActivityAnim(context);
		} else {
			// 判断谷歌服务是否可用
			if (BPCommonUtil.isHaveGooglePlay(context) == false) {
				BPToast.makeText(context, MResource.findString(context, "ty_google_play_service_unavailable"));
				return;
			}
			Intent intent = new Intent(context, BPIabPayActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			Bundle bundle = new Bundle();
			// The Bundle is given BPOrderInfo's class loader so the parcelable order can be read
			// back from it.
			bundle.setClassLoader(BPOrderInfo.class.getClassLoader());
			bundle.putParcelable("orderInfo", orderInfo);
			bundle.putStringArray("skus", skus);
			bundle.putStringArray("prices", prices);
			bundle.putString("PublicKey", PublicKey);

			intent.putExtras(bundle);

			// Same ordering as the non-IAB path: the callback is stored before the activity
			// starts.
			BPCallBackUtil.getInstance().setRechargeCallBack(callBack);
			context.startActivity(intent);
			BPCommonUtil.setActivityAnim(context);
		}

	}

	// 打开论坛入口
	private void BPAccessFornum(Context context, int id) {
		Intent intent = new Intent();
		intent.setClass(context, BPPlatformActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Maps forum type 1→26, 2→27 and 3→28. Any other type sends no "id" extra but still sends
		// forum_type.
		switch (id) {
		case 1:
			intent.putExtra("id", 26);
			break;
		case 2:
			intent.putExtra("id", 27);
			break;
		case 3:
			intent.putExtra("id", 28);
			break;
		default:
			break;
		}
		intent.putExtra("forum_type", id);
		context.startActivity(intent);
	}

	// 进入官方论坛
	public void BPAccessForum(Context context) {
		BPAccessFornum(context, 1);
	}

	// 进入攻略首页
	public void BPAccessStrategy(Context context) {
		BPAccessFornum(context, 2);
	}

	// 进入官方公告墙
	public void BPAccessDynamic(Context context) {
		Intent intent = new Intent(context, BPDynActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// 进入活动首页
	public void BPAccessHuoDong(Context context) {
		Intent intent = new Intent(context, BPPublicActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("tag", 15);
		// The URL is built when the intent is created, so it reflects the game and channel ids at
		// that moment.
		intent.putExtra("url", getHuoDongUrl());
		intent.putExtra("title", "示例平台活动");
		context.startActivity(intent);
	}

	private String getHuoDongUrl() {
		String gameId = BPUserInfo.getInstance().getGameId();
		// Empty or null ids fall back to fixed defaults. For example, an empty gameId with
		// channelId "123" ends the URL with "&game_id=10001&channel_id=123".
		if (gameId == null || "".equals(gameId)) {
			gameId = "10001";
		}
		String channelId = BPUserInfo.getInstance().getChannelId();
		if (channelId == null || "".equals(channelId)) {
			channelId = "50023";
		}
		return BPConstant.BP_PATH_APP + "action=system&operation="
				+ "sdkActivity" + "&game_id=" + gameId + "&channel_id="
				+ channelId;
	}

	// 展示到固定的位置
	public void BPShowPendant(Context context, int x, int y) {
		// Shown only while BPUserInfo reports a login; otherwise the call does nothing.
		if (BPIsLogined()) {
			TYPendantUtil.getInstance().TYShowPendantWindow(context, x, y);
		}
	}

	/**
	 * Called by BPLogout as well as directly.
	 */
	public void BPDestroyPendant(Context context) {
		TYPendantUtil.getInstance().TYRemovePendant(context);
	}

	// 展示靠边的位置
	public void BPShowPendant(Context context) {
		if (BPIsLogined()) {
			TYPendantUtil.getInstance().TYShowPendantWindow(context);
		}
	}

	// 隐藏挂件按钮
	public void BPHidePendant(Context context) {
		BPPendantUtil.getInstance().BPHidePendantWindow(context);
	}

	public void BPAccessMsg(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, BPPlatformActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("id", 29);
		context.startActivity(intent);
	}

	public void bpAccessNearbyPerson(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, BPPlatformActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("id", 14);
		context.startActivity(intent);
	}

	public void initScreenOrientation(Context context) {
		// Reads the static orientation through getInstance(), then casts the context to Activity
		// to apply it. Codes other than 0 and 1 map to SCREEN_ORIENTATION_SENSOR.
		int direction = getInstance().BPGetScreenOrientation();

		if (direction == SCREEN_ORIENTATION_LANDSCAPE) {
			((Activity) context)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (SCREEN_ORIENTATION_PORTRAIT == direction) {
			((Activity) context)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			((Activity) context)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	public void startChat(Context context, BPChatParams chatParams) {
		// A null context or null params shows a toast and returns without starting chat.
		if (context == null || chatParams == null) {
			BPToast.makeText(context, "参数不能为NULL");
			return;
		}
		Intent intent = new Intent(context, TYChatActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Only the enter flag from chatParams is forwarded to TYChatActivity.
		intent.putExtra("enterFlag", chatParams.getEnterFlag());
		context.startActivity(intent);
	}

	/**
	 * 帐号设置手机号
	 * 
	 * @param context
	 * @param bpPhoneVerifyListener
	 */
	public void bpVerifyPhone(Context context,
			BpPhoneVerifyListener bpPhoneVerifyListener) {
		// A new dialog is created on every call; the listener receives the verification outcome.
		BpBindPhoneDialog bpBindPhoneDialog = new BpBindPhoneDialog(context,
				bpPhoneVerifyListener);
		bpBindPhoneDialog.show();
	}

	public void BPSetMusicController(BPMusicController musicPlayerController) {
		BPLoginUtil.setBPMusicController(musicPlayerController);
	}

	public void BPReleaseMemory(Context mContext) {
		BPMemoryUtil.clearSystemMemory(mContext);
	}

	public String BPGetUid() {
		return BPUserInfo.getInstance().getUid();
	}

	public String BPGetNickName() {
		return BPUserInfo.getInstance().getNickName();
	}

	public String BPGetToken() {
		return BPUserInfo.getInstance().getToken();
	}

	// 状态2为游客
	public boolean BPIsGuest() {
		// BPUserInfo status 2 is treated as a guest account; any other status returns false.
		return 2 == BPUserInfo.getInstance()
				.getStatus();
	}

	public BPUserInfo BPGetUserInfo() {
		return BPUserInfo.getInstance();
	}

	public void BPSetScreenOrientation(int direction) {
		mScreenOrientation = direction;
	}

	public int BPGetScreenOrientation() {
		return mScreenOrientation;
	}

	public void BPInitSinaWeibo(Context context, String appKey,
			String appSecret, String redirect_url) {
	}

	public void BPSetLog(boolean enabled) {
		// Sets a static flag on the SDK's own Log class, so it affects logging everywhere in the
		// process.
		Log.DEBUG = enabled;
	}

	public String BPGetDeviceId(Context context) {
		return UUIDFactory.id();
	}

	public boolean BPJoinQQGroup(Context context, String key) {
		// The key is appended to the end of the percent-encoded URI. If no installed app handles
		// the scheme, startActivity throws, a toast is shown, and the method returns false.
		boolean isOK = true;
		Intent intent = new Intent();
		intent.setData(Uri
				.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
						+ key));
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
			Toast.makeText(context, "未安装手机QQ或安装的版本不支持", Toast.LENGTH_SHORT)
					.show();
			isOK = false;
		}
		return isOK;
	}

	// platform: 0 微信好友，1 微信朋友圈，2 Facebook
	public void TYShare(Context context, int platform, TYShareInfo shareInfo) {
		// Calling type.equals means a null type throws NullPointerException. On the two WeChat
		// platforms, a type other than "url_link" or "image" does nothing.
		String type = shareInfo.getType();
		if (platform == TYSharePlatform.WX_PERSON) {
			if (type.equals("url_link")) {
				WXAPI.Share(shareInfo.getUrl(), shareInfo.getTitle(),
						shareInfo.getDescription(), TYSharePlatform.WX_PERSON);
			} else if (type.equals("image")) {
				WXAPI.ShareIMG(shareInfo.getImagePath(), TYSharePlatform.WX_PERSON);
			}
		} else if (platform == TYSharePlatform.WX_MOMENTS) {
			if (type.equals("url_link")) {
				WXAPI.Share(shareInfo.getUrl(), shareInfo.getTitle(),
						shareInfo.getDescription(), TYSharePlatform.WX_MOMENTS);
			} else if (type.equals("image")) {
				WXAPI.ShareIMG(shareInfo.getImagePath(), TYSharePlatform.WX_MOMENTS);
			}
		} else if (platform == TYSharePlatform.FACEBOOK) {
			// The Facebook path forwards every share field to TYShareActivity without checking the
			// type. Unlike most launches in this class, it sets no NEW_TASK flag.
			Intent intent = new Intent(context, TYShareActivity.class);
			intent.putExtra("share_type", shareInfo.getType());
			intent.putExtra("share_platform", platform);
			intent.putExtra("shareTitle", shareInfo.getTitle());
			intent.putExtra("shareDesc", shareInfo.getDescription());
			intent.putExtra("shareImagePath", shareInfo.getImagePath());
			intent.putExtra("shareUrl", shareInfo.getUrl());
			context.startActivity(intent);
		} else {
			BPToast.makeText(context, "请传入正确的分享平台类型");
		}
	}

	/**
	 * JSON from the last successful SKU query; it stays an empty string until one succeeds, and
	 * Getlocalized_back returns it.
	 */
	private String iabSkusInfo = "";
	
	public void Getlocalized(Context mContext,final String PublicKey, final ArrayList<String> skuList,
			final TYQuerySkuListener listener) {
		// Each call builds a new IabHelper with debug logging on. Setup and the inventory query
		// both finish asynchronously through the nested listeners.
		final IabHelper mHelper = new IabHelper(mContext, PublicKey);
		mHelper.enableDebugLogging(true);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d("joe", "Setup finished.");
				if (!result.isSuccess()) {
					Log.d("joe", "Problem setting up in-app billing: " + result);
					if (listener != null) {
						listener.callback(QUERY_FAIL);
					}
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) {
					if (listener != null) {
						listener.callback(QUERY_FAIL);
					}
					return;
				}

				// 查询商品信息
				mHelper.queryInventoryAsync(true, skuList,
						new IabHelper.QueryInventoryFinishedListener() {
							@Override
							public void onQueryInventoryFinished(
									IabResult result, Inventory inv) {
								// A failed query logs the result and reports QUERY_FAIL.
								if (result.isFailure()) {
									Log.d("joe", "Error Inventory Query: "
											+ result);
									if (listener != null) {
										listener.callback(QUERY_FAIL);
										return;
									}
								} else {
									// Builds a SKU→product-info map, skipping SKUs the inventory
									// has no details for. For example, skuList [a,b] with only a
									// found produces {"a":{...}}.
									Map<String, JSONObject> skuMap = new HashMap<String, JSONObject>();
									for (int i = 0; i < skuList.size(); i++) {
										if (inv.getSkuDetails(skuList.get(i))==null) continue;
										skuMap.put(skuList.get(i), inv
												.getSkuDetails(skuList.get(i))
												.getProductInfo());
										Log.d("joe",
												"sku: "
														+ skuList.get(i)
														+ "    info: "
														+ inv.getSkuDetails(
																skuList.get(i))
																.getProductInfo());
									}
									
									JSONObject objVals = new JSONObject(skuMap);
									// The JSON is stored before the listener is called, so the
									// callback can read it through Getlocalized_back.
									setIabSkusInfo(objVals.toString());
									skuMap.clear();
									
									if (listener != null) {
										listener.callback(QUERY_SUCCESSED);
										return;
									}
								}
							}
						});
			}
		});
	}

	/**
	 * Package-private setter used by the query callback.
	 */
	void setIabSkusInfo(String info) {
		iabSkusInfo = info;
	}

	public String Getlocalized_back() {
		return iabSkusInfo;
	}
	
	// 微信支付状态
	private String wechatOrderId = null;
	private boolean isWechatPaying = false;

	public boolean isWechatPaying() {
		return isWechatPaying;
	}

	public void setWechatPaying(boolean isWechatPaying) {
		this.isWechatPaying = isWechatPaying;
	}

	public String getWechatOrderId() {
		return wechatOrderId;
	}

	public void setWechatOrderId(String wechatOrderId) {
		this.wechatOrderId = wechatOrderId;
	}
}
