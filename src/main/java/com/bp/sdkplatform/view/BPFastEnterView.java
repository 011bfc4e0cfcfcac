/*
 * Runs a guest login while four dots cycle as a loading animation. submit checks the network and
 * calls BPHttpAction.autoRegister with mHandler; the reply comes back as message 27, and message
 * 23 reports a network failure. On success the returned fields fill the BPUserInfo singleton. A
 * background thread then stores the guest account and encrypted credentials, and posts
 * MSG_BEGIN_CHANGE_TEXT. That starts a one-second timer that steps through three status texts
 * before doEnd marks the user logged in. Each failure path stops the animation and goes back to
 * the previous login view. The timers only post messages, so all view updates run on the main
 * looper.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BPFastEnterView extends RelativeLayout {
	private ImageView mCircle_1;
	private ImageView mCircle_2;
	private ImageView mCircle_3;
	private ImageView mCircle_4;
	private TextView mTextView;
	private RelativeLayout mView;
	private Context mContext;
	/**
	 * Index 0–3 of the highlighted dot, moved forward on each animation tick by handleCircle.
	 */
	private int mCircleId = 0;
	private final static int MSG_LOADING = 1;
	private final static int MSG_CHANGE_TEXT = 2;
	private final static int MSG_BEGIN_CHANGE_TEXT = 3;
	private Timer mLoadTimer = null;
	private Timer mChangeTimer = null;

	/**
	 * Holds the DES-encrypted user name and password that the background thread writes before
	 * saveAccount.
	 */
	private String mUserName = "";
	private String mPassword = "";

	/**
	 * Counts the text steps; the fourth tick, when the value goes past 3, ends the flow.
	 */
	private int mTextId = 0;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LOADING) {
				handleCircle();
			} else if (msg.what == MSG_CHANGE_TEXT) {
				handleTextChange();
			} else if (msg.what == MSG_BEGIN_CHANGE_TEXT) {
				changeText();
			} else if (msg.what == 23) {
				BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_public_net_unuse"));
				stopLoading();
				BPLoginViewsHelper.showPrevious();
			} else if (msg.what == 27) {
				// If parsing fails, result stays 0 and the success branch runs; the null userInfo
				// then throws there, which lands in the failure handler below.
				String ret = msg.obj.toString();
				int result = 0;
				JSONObject userInfo = null;
				try {
					JSONObject json = new JSONObject(ret);
					result = json.getInt("result");
					userInfo = json.getJSONObject("userInfo");//取出数据
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Result 0 is success. 10001, 10006 and 10004 each show their own message, and any
				// other value shows the generic failure; every failure stops the animation and
				// shows the previous view.
				if (result == 0) {
					//注册成功后服务器返回用户基本数据
					try {
						System.out.println("---游客登陆返回的信息："+userInfo.optString("username"));
						final String uid = userInfo.getString("id"); //自动分配出来的uid
						final String username = userInfo.getString("username");//自动分配出来的用户名
						final String token = userInfo.getString("token");//返回的token会话
						// A non-numeric register_type or status throws NumberFormatException,
						// which the catch below handles as a failed login.
						final int registerType = Integer.parseInt(userInfo.getString("register_type"));
						final int status = Integer.parseInt(userInfo.getString("status")); //账号状态
						final String createTime = userInfo.getString("create_time");//创建时间
						final String phone = userInfo.getString("phone"); //绑定的手机号
						BPUserInfo user = BPUserInfo.getInstance();

						user.setUid(uid);
						user.setUserName(username);
						user.setRegisterType(registerType);
						user.setToken(token);
						user.setStatus(status);
						user.setCreateTime(createTime);
						if (!phone.equals("")) {
							try {
								user.setPhone(phone);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							user.setPhone(phone);
						}
						// Status 2 marks a guest; doEnd later checks for statuses 2, 4 and 5
						// before the bind-phone warning.
						if (status == 2) {
							user.setGuest(true);
						}
						// Preference writes and encryption run off the main thread. The text
						// sequence is posted only after saveAccount returns, so it starts once the
						// account has been stored.
						new Thread() {
							@Override
							public void run() {
								/** 将游客账号单独保存起来, 并设置为默认的用户 **/
								PrefUtil.setGuestAccount(mContext, username);
								BPPrivateFile.setDefalutAccount(mContext, username);
								// The same fixed password is stored as the default and, encrypted,
								// in the saved account record.
								BPPrivateFile.setDefalutPassword(mContext, "hackme");
								//注册成功进行登陆保存用户 游客登陆
								try {
									mUserName = DES.encryptDES(username);
									mPassword = DES.encryptDES("hackme");
								} catch (Exception e) {
									e.printStackTrace();
								}

								BPAccountHelper.saveAccount(mContext, mUserName, mPassword);
								mHandler.obtainMessage(MSG_BEGIN_CHANGE_TEXT).sendToTarget();
							}
						}.start();

					} catch (Exception e) {
						//游客登陆失败
						e.printStackTrace();
						BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_register_result_failed"));
						stopLoading();
						BPLoginViewsHelper.showPrevious();
					}

				} else if (10001 == result) {
					BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_param_can_not_empty"));
					stopLoading();
					BPLoginViewsHelper.showPrevious();
				} else if (10006 == result) {
					BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_invaild_param_value"));
					stopLoading();
					BPLoginViewsHelper.showPrevious();
				} else if (10004 == result) {
					BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_network_error"));
					stopLoading();
					BPLoginViewsHelper.showPrevious();
				} else {//游客登陆失败
					BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_register_result_failed"));
					stopLoading();
					BPLoginViewsHelper.showPrevious();
				}

			}

		}
	};

	public BPFastEnterView(Context context) {
		super(context);
		mContext = context;
		setup();
	}

	public BPFastEnterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setup();
	}

	@SuppressWarnings("deprecation")
	private void setup() {
		// inflate with this as root attaches the layout and returns this view, so mView is this
		// view. The animation starts on construction, before submit is called.
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_view_fast_enter"), this);

		mTextView = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv"));
		mCircle_1 = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_circle_1"));
		mCircle_2 = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_circle_2"));
		mCircle_3 = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_circle_3"));
		mCircle_4 = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_circle_4"));
		loading();
	}

	/**
	 * Posts MSG_LOADING at once and then every 600 ms. Each call makes a new Timer, so callers
	 * check that mLoadTimer is null first, as submit does.
	 */
	private void loading() {
		mLoadTimer = new Timer();
		mLoadTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.obtainMessage(MSG_LOADING).sendToTarget();
			}
		}, 0, 600);
	}

	/**
	 * 登陆失败返回上一界面时停止加载动画，再次提交时重新开始
	 */
	private void stopLoading() {
		// Set to null after cancelling so that submit can tell the animation stopped and restart
		// it.
		if (mLoadTimer != null) {
			mLoadTimer.cancel();
			mLoadTimer = null;
		}
	}

	/**
	 * 定时切换提示文字
	 */
	private void changeText() {
		// Ticks at 0, 1, 2 and 3 seconds; the fourth tick ends the flow in handleTextChange.
		mChangeTimer = new Timer();
		mChangeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.obtainMessage(MSG_CHANGE_TEXT).sendToTarget();
			}
		}, 0, 1000);
	}

	/**
	 * 快速登陆提交
	 */
	public void submit() {
		// With no network, this takes the same failure path as message 23 without sending any
		// request.
		if (!(HttpUtil.checkNetWorkStatus(mContext))) {
			BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_public_net_unuse"));
			stopLoading();
			BPLoginViewsHelper.showPrevious();
		} else {
			// Restarts the animation if an earlier failure stopped it.
			if (mLoadTimer == null) {
				loading();
			}
			BPHttpAction.autoRegister(mHandler); //游客登陆
		}
	}

	@SuppressWarnings("deprecation")
	private void handleCircle() {
		mCircle_1.setImageResource(MResource.findDrawable(mContext, "bp_loading_cir_02"));
		mCircle_2.setImageResource(MResource.findDrawable(mContext, "bp_loading_cir_02"));
		mCircle_3.setImageResource(MResource.findDrawable(mContext, "bp_loading_cir_02"));
		mCircle_4.setImageResource(MResource.findDrawable(mContext, "bp_loading_cir_02"));
		// 图片游标位置
		if (mCircleId == 0) {
			mCircle_1.setImageResource(MResource.findDrawable(mContext, "bp_loading_cir_01"));
		} else if (1 == mCircleId) {
			mCircle_2.setImageResource(MResource.findDrawable(mContext, "bp_loading_cir_01"));
		} else if (2 == mCircleId) {
			mCircle_3.setImageResource(MResource.findDrawable(mContext, "bp_loading_cir_01"));
		} else if (3 == mCircleId) {
			mCircle_4.setImageResource(MResource.findDrawable(mContext, "bp_loading_cir_01"));
		}
		mCircleId++;
		if (mCircleId > 3) {
			mCircleId = 0;
		}
	}

	/**
	 * 快速登陆 的 样式
	 */
	private void handleTextChange() {
		// Trace: ticks with mTextId 0, 1 and 2 show the username, guest-login and bind-phone
		// texts. On the fourth tick tmp stays empty and mTextId becomes 4, so both timers are
		// cancelled, doEnd runs, and the text is then cleared.
		String tmp = "";

		if (mTextId == 0) {
			tmp = mContext.getResources().getString(MResource.findString(mContext, "bp_public_fr_make_username"));
		} else if (1 == mTextId) {
			tmp = mContext.getResources().getString(MResource.findString(mContext, "bp_public_fr_login_guest"));
		} else if (2 == mTextId) {
			tmp = mContext.getResources().getString(MResource.findString(mContext, "bp_public_fr_bind_phone_warning"));
		}

		mTextId++;
		if (mTextId > 3) {
			if (mLoadTimer != null) {
				mLoadTimer.cancel();
				mLoadTimer = null;
			}

			if (mChangeTimer != null) {
				mChangeTimer.cancel();
				mChangeTimer = null;
			}
			doEnd();
		}

		mTextView.setText(tmp);
	}

	/**
	 * Marks auto-login, records the login as non-third-party with loginBy 0, sets the logged-in
	 * flag, dismisses the login dialog and reports success. Only after that may it show the
	 * bind-phone warning.
	 */
	private void doEnd() {
		PrefUtil.setAutoTrue(mContext);
		PrefUtil.setIsLoginThird(mContext, false); //快速登陆
		BPUserInfo.getInstance().setLoginBy(0);
		if (!BPUserInfo.getInstance().isLogin()) {
			BPUserInfo.getInstance().setIsLogin(true);
		}
		BPLoginUtil.dismissDiag();
		BPLoginUtil.doLoginSuccessed(); //登陆成功
		int userStatus = BPUserInfo.getInstance().getStatus();
		// The warning appears only for status 2, 4 or 5, and only when PrefUtil.isShowBindPhone
		// allows it.
		if ((2 == userStatus || 5 == userStatus || 4 == userStatus) && PrefUtil.isShowBindPhone
				(mContext)) {
			BPLoginUtil.showBindPhoneWarning(mContext);
		}
	}
}
