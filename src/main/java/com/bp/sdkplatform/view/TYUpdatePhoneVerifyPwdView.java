/*
 * Lets the user prove they own the current phone before changing it. The number and a country
 * picked from a popup list are sent to request a verification code, and the entered code is then
 * sent to the server with the user's uid and token. Click handlers check input on the main thread
 * and pass work to mHandler, which runs on the main looper. Each HTTP call runs on its own new
 * thread, which first copies the shared params map so the map can be rebuilt for the next request.
 * A successful code request starts a 90-second TimeCount that blocks repeat requests. A successful
 * code check stores the server's key and switches the account views to child 4, passing the key
 * on.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.dao.Country;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.widget.BPProgressDialog;
import com.bp.sdkplatform.widget.TYCountryListView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 描述：旧手机验证界面
 */
public class TYUpdatePhoneVerifyPwdView extends RelativeLayout {

	private static final String TAG = "TYUpdatePhoneVerifyPwdView";

	private RelativeLayout mView;

	private LinearLayout mPhonell;

	/**
	 * Message codes for mHandler: SEND_VERIFY_CODE builds and sends the code request,
	 * BIND_REQUEST_CALLBACK carries a raw reply string in obj, and VERIFY_SUCCEDD moves on to the
	 * new-phone view.
	 */
	private static final int SEND_VERIFY_CODE = 0;

	private static final int BIND_REQUEST_CALLBACK = 1;

	private static final int VERIFY_SUCCEDD = 2;

	private EditText mUsernameEdtTxt;

	private EditText mVerifyCodeEdtTxt;

	private Button mGetVerifyCodeBtn;

	private Button mVerifyOldPhoneBtn;

	private TextView mForgetPwdTxtView;

	private String phone;

	private String country;

	private EditText mCountryCodeEditText;

	/**
	 * Set when a code request succeeds and cleared by TimeCount.onFinish; while it is set, the
	 * get-code button only shows a too-frequent toast.
	 */
	private boolean mCountFlag;

	private TimeCount time = null;

	/**
	 * Index into allCountries of the country whose dial code is shown; it starts at 0 and only the
	 * popup's item clicks change it.
	 */
	private int countryIndex = 0;

	/**
	 * Rebuilt by SEND_VERIFY_CODE and by verifyOldPhone; each request thread sends its own copy,
	 * not this map.
	 */
	private Map<String, String> params = new HashMap<String, String>();

	private String verifyCode;

	private ImageView mBack;

	private boolean isHiden = true;

	private Context mContext;

	private ImageView iv_tringle = null;

	/**
	 * Key from a successful checkOldPhone reply; the request thread writes it before posting
	 * VERIFY_SUCCEDD, and the handler reads it for that message.
	 */
	private String key;

	private boolean isCountryDialogShown = false;

	/**
	 * Countries loaded by initCountryList and handed to the popup, which reports clicks as
	 * positions into this same list.
	 */
	private ArrayList<Country> allCountries = new ArrayList<Country>();

	/**
	 * Every constructor stores the context and runs init, so the view is built the same way
	 * whether it is created in code or from XML.
	 */
	public TYUpdatePhoneVerifyPwdView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public TYUpdatePhoneVerifyPwdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public TYUpdatePhoneVerifyPwdView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	/**
	 * The list is cleared and reloaded on each call. With no countries the dropdown triangle is
	 * hidden and the code field keeps its layout text. Otherwise the field shows the entry at
	 * countryIndex, for example "+44" for a country whose code is 44.
	 */
	private void initCountryList() {
		allCountries.clear();
		allCountries.addAll(Country.getAll(mContext));
		if (allCountries == null || allCountries.size() < 1) {
			iv_tringle.setVisibility(View.INVISIBLE);
		} else {
			int code = allCountries.get(countryIndex).code;
			mCountryCodeEditText.setText("+" + code);
		}
	}

	private void init() {
		// count is static, so this resets the counter that every instance shares. Views are built
		// before listeners because the listeners attach to the views that initView finds.
		count = 0;
		initView();

		initLisener();
	}

	/**
	 * 初始化View
	 * 
	 * 
	 */
	private void initView() {
		// With this as root, inflate attaches the layout to this view and returns the root, so
		// mView is this view itself.
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				MResource.findLayout(mContext,
						"ty_view_updatephone_verify_pwd"), this);
		mPhonell = (LinearLayout) mView
				.findViewById(MResource.findViewId(mContext,
						"ty_ll_updatephone_username"));
		mCountryCodeEditText = (EditText) mView
				.findViewById(MResource.findViewId(mContext,
						"ed_ty_verify_phone_country_code"));
		iv_tringle = (ImageView) mView.findViewById(MResource.findViewId(
				mContext, "ty_verify_phone_countries_iv_tringle"));
		mBack = (ImageView) mView.findViewById(MResource.findViewId(mContext,
				"ty_iv_left_btn"));
		mUsernameEdtTxt = (EditText) mView.findViewById(MResource.findViewId(
				mContext, "et_ty_updatephone_username"));
		mVerifyCodeEdtTxt = (EditText) mView.findViewById(MResource
				.findViewId(mContext, "et_verifyoldphone_verifycode_input"));
		mGetVerifyCodeBtn = (Button) mView.findViewById(MResource.findViewId(
				mContext, "btn_verifyoldphone_get_verifycode"));
		mVerifyOldPhoneBtn = (Button) mView.findViewById(MResource.findViewId(
				mContext, "btn_updatephone_verify_oldphone"));
		mForgetPwdTxtView = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "tv_ty_updatephone_forgetpwd"));
		// Must come after the lookups above, because it uses iv_tringle and mCountryCodeEditText.
		initCountryList();
	}

	/**
	 * 
	 * 描述：预先填写手机号
	 * 
	 * @param username
	 */
	public void initUserNameEdtTxt(String username) {
		mUsernameEdtTxt.setText(username);
		mUsernameEdtTxt.requestFocus();
	}

	/**
	 * 初始化事件监听
	 * 
	 * 
	 */
	private void initLisener() {
		mGetVerifyCodeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A running countdown blocks a new request. Otherwise the trimmed phone is checked
				// for emptiness and then for format before mHandler builds the request.
				if (!mCountFlag) {
					// countryIndex always comes from the country popup or the default 0, so this
					// reads the locale of the country whose code is shown ("" for an empty list).
					country = allCountries.isEmpty() ? "" : allCountries.get(countryIndex).locale;
					Log.d("Joe", "Country locale: " + country);
					phone = mUsernameEdtTxt.getText().toString().trim();
					if ("".equals(phone)) {
						mUsernameEdtTxt.requestFocus();
						BPToast.makeText(
								mContext,
								MResource
										.findString(
												mContext,
												"bp_password_bind_phone_input"));
					} else if (!BPCommonUtil.VerifyPhone(phone)) {
						mUsernameEdtTxt.requestFocus();
						BPToast
								.makeText(
										mContext,
										MResource
												.findString(
														mContext,
														"bp_password_bind_phone_wrong_phone_number"));
					} else {
						// The handler checks the phone again and reads phone and country from the
						// fields set here.
						mHandler.sendEmptyMessage(SEND_VERIFY_CODE);
					}
				} else {
					BPToast
							.makeText(
									mContext,
									MResource
											.findString(
													mContext,
													"password_bind_phone_layout_click_frequent"));
				}
			}
		});
		mVerifyOldPhoneBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				okVerifyOldPhoneClick();
			}
		});
		mBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses this view's window token to close the keyboard before going back to the
				// previous account view.
				hideKeyBorad();
				TYAccManagerViewsHelper.showPrevious();
			}
		});
		iv_tringle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				tringleClick();
			}
		});
		// Registers this view's country-click handler on the shared TYCountryListView instance.
		TYCountryListView.getInstance().setItemClickListener(itemClickListener);
	}

	/**
	 * Turns the triangle up and shows the country popup anchored to the phone row; the dismiss
	 * callback turns it back through rotationEnd.
	 */
	private void tringleClick() {
		rotationBegin();
		System.out.println("11111111");
		TYCountryListView.getInstance().showWindow(mContext, allCountries,
				mPhonell, new TYCountryListView.OnPopWindowDismissClick() {

					@Override
					public void callback() {
						System.out.println("222222");
						rotationEnd();
					}
				});
	}

	/**
	 * Rotates the triangle from 0 to 180 degrees about its centre over 400 ms. fillAfter keeps it
	 * upside down after the animation, until rotationEnd rotates it from 180 back to 0.
	 */
	private void rotationBegin() {
		Animation anim = new RotateAnimation(0f, 180f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setDuration(400);
		anim.setFillAfter(true);
		iv_tringle.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
	}

	public void rotationEnd() {
		Animation anim = new RotateAnimation(180f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setDuration(400);
		anim.setFillAfter(true);
		iv_tringle.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		isCountryDialogShown = false;
	}

	private TYCountryListView.onItemClickListener itemClickListener = new TYCountryListView.onItemClickListener() {
		@Override
		public void itemClick(int position) {
			// position indexes allCountries, the list given to the popup. It is kept so the next
			// code request sends that country's locale.
			countryIndex = position;
			Log.d("Joe", "Click Country Index: " + countryIndex);
			mCountryCodeEditText.setText("+"
					+ allCountries.get(position).code);
		}
	};

	/**
	 * Bound to the main looper, so every message, including those posted by the worker threads, is
	 * handled on the UI thread where the views can be touched.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEND_VERIFY_CODE:
				if (BPCommonUtil.VerifyPhone(phone)) {
					params.clear();
					params.put("operation", "sendVcode");
					params.put("type", "5");
					params.put("phone", phone);
					params.put("uid", BPUserInfo.getInstance().getUid());
					// The server gets version 1 for "CN" and version 2 for any other locale,
					// including the empty one sent when no countries are loaded.
					if ("CN".equals(country)) {
						params.put("version", "1");
					} else {
						params.put("version", "2");
					}
					params.put("country", country);
					params.put("lang", BPCommonUtil.getSystemLanguage(mContext)
							+ "");
					System.out.println("绑定手机发送验证码的手机号为：" + phone);
					getVerifyCode();
				} else {
					BPToast
							.makeText(
									mContext,
									MResource
											.findString(
													mContext,
													"bp_password_bind_phone_wrong_phone_number"));
				}
				break;
			case BIND_REQUEST_CALLBACK:
				String ret = msg.obj.toString();
				// A reply that fails to parse leaves resultcode at -1. In the code-request branch
				// below no case matches -1, so no toast appears.
				int resultcode = -1;
				try {
					resultcode = new JSONObject(ret).getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The code request's thread marks its reply with arg1 = 1.
				if (msg.arg1 == 1) {
					if (resultcode == 0) {
						// A countdown starts only if none is running. It covers 90 000 ms in 1 000
						// ms steps, and onTick updates the button on each step.
						if (!mCountFlag) {
							mCountFlag = true;
							time = null;
							time = new TimeCount(1000 * 90, 1000);
							time.start();
						}
						mVerifyCodeEdtTxt.requestFocus();
						BPToast
								.makeText(
										mContext,
										MResource
												.findString(
														mContext,
														"password_bind_phone_layout_click_frequent"));
					} else if (10001 == resultcode) {
						BPToast
								.makeText(
										mContext,
										MResource
												.findString(
														mContext,
														"bp_err_param_can_not_empty"));
					} else if (10004 == resultcode) {
						BPToast.makeText(mContext, MResource.findString(
								mContext, "bp_find_pwd_network_error"));
					} else if (20007 == resultcode) {
						mVerifyCodeEdtTxt.requestFocus();
						BPToast
								.makeText(
										mContext,
										MResource
												.findString(
														mContext,
														"bp_password_bind_phone_wrong_phone_number"));
					} else if (20005 == resultcode) {
						mVerifyCodeEdtTxt.requestFocus();
						BPToast.makeText(mContext, MResource.findString(
								mContext, "bp_password_bind_phone_been_bind"));
					} else if (10008 == resultcode) {
						BPToast.makeText(mContext, MResource.findString(
								mContext, "bp_err_frequent_submit"));
					} else if (20016 == resultcode) {
						BPToast.makeText(mContext,
								MResource.findString(mContext,
										"bp_err_invalid_phone"));

					} else if (20010 == resultcode) {
						BPToast.makeText(mContext,
								MResource.findString(mContext,
										"bp_err_user_frozen"));

					} else if (10003 == resultcode) {
						BPToast
								.makeText(
										mContext,
										MResource.findString(mContext,
												"bp_err_mac_frozen"));
					}
				} else {

					// A reply not marked with arg1 = 1 is read as a code check: 0 posts
					// VERIFY_SUCCEDD, 10002 reports a wrong code, and anything else, including -1,
					// shows a generic failure.
					if (resultcode == 0) {
						mHandler.sendEmptyMessage(VERIFY_SUCCEDD);
					} else if (10002 == resultcode) {
						BPToast
								.makeText(
										mContext,
										MResource
												.findString(
														mContext,
														"bp_password_bind_phone_verify_code_error"));
					} else {
						BPToast.makeText(mContext, MResource.findString(
								mContext, "bp_password_bind_phone_failed"));
					}
				}
				break;
			case VERIFY_SUCCEDD:
				// 切换到绑定新手机界面，并传入验证旧手机得到的key
				TYAccManagerViewsHelper.setDisplayedChild(4, true);
				// The cast needs child 4 to be a TYUpdatePhoneVerifyPhoneView, or it throws
				// ClassCastException. The view receives key, which the request thread set before
				// posting this message.
				TYUpdatePhoneVerifyPhoneView updatePhoneVerifyPhoneView = (TYUpdatePhoneVerifyPhoneView) TYAccManagerViewsHelper
						.getView(4);
				updatePhoneVerifyPhoneView.initKey(key);
				BPToast.makeText(mContext, "验证成功，请绑定新手机");
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 时间计数器
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Clearing the flag lets the get-code button send a new request again, and the
			// button's normal label comes back.
			mCountFlag = false;
			mGetVerifyCodeBtn
					.setText(MResource
							.findString(mContext,
									"password_bind_phone_layout_string_get_verify_code"));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Whole seconds left, rounded down: with 45 500 ms left the button shows 45 followed
			// by the "get again" text.
			String ts = (millisUntilFinished / 1000) + "";
			ts += mContext
					.getResources()
					.getString(
							MResource
									.findString(mContext,
											"password_bind_phone_layout_string_get_verify_code_again"));
			mGetVerifyCodeBtn.setText(ts);
		}

	}

	/**
	 * Static, so every instance shares it and each init resets it; each 20002 reply from the code
	 * check adds one.
	 */
	private static int count = 0;

	/**
	 * 
	 * 描述：验证旧手机 提交验证码等数据
	 */
	private void okVerifyOldPhoneClick() {
		// 验证码
		verifyCode = mVerifyCodeEdtTxt.getText().toString();
		// Unlike the get-code click, the phone is not trimmed here. Both the phone format and a
		// non-empty code must pass before verifyOldPhone runs, though the phone itself is not sent
		// in that request.
		phone = mUsernameEdtTxt.getText().toString();
		if (BPCommonUtil.VerifyPhone(phone)) {
			if ("".equals(verifyCode)) {
				mVerifyCodeEdtTxt.requestFocus();
				BPToast
						.makeText(
								mContext,
								MResource
										.findString(
												mContext,
												"password_bind_phone_layout_string_verify_code"));
			} else {
				verifyOldPhone();
			}
		} else {
			mVerifyCodeEdtTxt.requestFocus();
			BPToast.makeText(mContext, MResource.findString(mContext,
					"bp_password_bind_phone_wrong_phone_number"));
		}
	}

	/**
	 * 描述：验证旧手机号的接口
	 */
	private void verifyOldPhone() {
		// The dialog opened here is closed on every path through requestHttp, including no
		// network, any parsed result and any exception.
		showLoading();
		// 封装请求参数至map
		params.clear();
		// The check request sends uid, token and the entered code; the code request sets no action
		// field and sends no token.
		params.put("action", "user");
		params.put("operation", "checkOldPhone");
		params.put("uid", BPUserInfo.getInstance().getUid());
		params.put("token", BPUserInfo.getInstance().getToken());
		params.put("vcode", verifyCode);
		requestHttp();
	}

	private BPProgressDialog mProgressDialog = null;

	/**
	 * 网络请求
	 * 
	 * 
	 */
	private void requestHttp() {
		// With no network it shows a toast and closes the dialog, and no thread is started.
		if (!HttpUtil.checkNetWorkStatus(mContext)) {
			BPToast.makeText(mContext.getApplicationContext(), MResource
					.findString(mContext, "bp_public_net_unuse"));
			HideLoading();
		} else {
			// The snapshot is taken on the calling thread, so a later params.clear() for another
			// request cannot change what this thread sends.
			final Map<String, String> params = new HashMap<String, String>(this.params);
			new Thread() {
				public void run() {
					// Gives this worker thread a message queue so the toasts shown from it can be
					// created. It is quit once the request is done, so loop() returns and the
					// thread ends.
					Looper.prepare();
					try {
						HttpURLConnection conn = (HttpURLConnection) HttpUtil
								.sendPostRequestMixed(
										BPConstant.BP_PATH_VERIFY_PHONE,
										params, null);
						{
							String ret = HttpUtil.read2String(
									conn.getInputStream()).toString();
							Log.d("updatephone", "ret = " + ret);
							int resultcode = -1;
							try {
								resultcode = new JSONObject(ret).getInt(
										"result");
							} catch (Exception e) {
								e.printStackTrace();
							}
							// A result of 0 reads key from the same reply. If that reply has no
							// key, the JSON call throws and the outer catch only logs and closes
							// the dialog, so VERIFY_SUCCEDD is not sent.
							if (resultcode == 0) {
								// 提交成功
								key = new JSONObject(ret).getString("key");
								mHandler.sendEmptyMessage(VERIFY_SUCCEDD);

							} else if (20002 == resultcode) {
								// Increments the static counter shared by all instances.
								count++;
								if (count < 3) {
									BPToast
											.makeText(
													mContext,
													MResource
															.findString(
																	mContext,
																	"bp_err_pwd_incorrect"));
								} else {

									BPToast
											.makeText(
													mContext,
													MResource
															.findString(
																	mContext,
																	"bp_err_pwd_incorrect"));
								}
							} else if (10002 == resultcode) {
								BPToast
										.makeText(
												mContext,
												MResource
														.findString(
																mContext,
																"bp_register_result_err_verifyCode"));
								mVerifyCodeEdtTxt.requestFocus();
							} else if (10006 == resultcode) {
								BPToast
										.makeText(
												mContext,
												MResource
														.findString(
																mContext,
																"bp_err_invaild_param_value"));
							} else if (10007 == resultcode) {
								BPToast
										.makeText(
												mContext,
												MResource.findString(mContext,
														"bp_err_unknown_error"));
							} else if (10008 == resultcode) {
								BPToast
										.makeText(
												mContext,
												MResource
														.findString(
																mContext,
																"bp_err_frequent_submit"));
							} else if (20003 == resultcode) {
								BPToast
										.makeText(
												mContext,
												MResource
														.findString(
																mContext,
																"bp_err_user_not_login"));
							} else if (20015 == resultcode) {
								BPToast.makeText(mContext, MResource
										.findString(mContext,
												"bp_err_invalid_password"));
							} else if (10004 == resultcode) {
								BPToast.makeText(mContext, MResource
										.findString(mContext,
												"bp_find_pwd_network_error"));
							} else if (10003 == resultcode) {
								BPToast
										.makeText(
												mContext,
												MResource.findString(mContext,
														"bp_err_mac_frozen"));
							} else if (20009 == resultcode) {
								BPToast
										.makeText(
												mContext,
												MResource.findString(mContext,
														"bp_err_not_exits"));
							} else {
								BPToast.makeText(mContext, "验证旧手机失败.");
							}
							// Runs after whichever result branch matched, so the dialog closes for
							// every parsed reply.
							HideLoading();
						}

					} catch (Exception e) {
						try {
							e.printStackTrace();
							HideLoading();
						} catch (Exception e1) {
							e1.printStackTrace();
							HideLoading();
						}
					}
					Looper.myLooper().quit();
					Looper.loop();
				}

			}.start();
		}
	}

	/**
	 * Sends the code request with sendPostRequest rather than sendPostRequestMixed. The reply is
	 * not parsed here but passed to mHandler as BIND_REQUEST_CALLBACK, with the raw string in obj.
	 */
	private void getVerifyCode() {
		if (!HttpUtil.checkNetWorkStatus(mContext)) {
			BPToast.makeText(mContext.getApplicationContext(), MResource
					.findString(mContext, "bp_public_net_unuse"));
			HideLoading();
		} else {
			final Map<String, String> params = new HashMap<String, String>(this.params);
			new Thread() {
				public void run() {
					// Prepared for the same reason as in requestHttp: the failure toast below is
					// shown from this thread.
					Looper.prepare();
					try {
						HttpURLConnection conn = (HttpURLConnection) HttpUtil
								.sendPostRequest(
										BPConstant.BP_PATH_SEND_CODE, params,
										null);
						{
							String ret = HttpUtil.read2String(
									conn.getInputStream()).toString();
							Log.d("sam", "ret = " + ret);
							mHandler.obtainMessage(
									TYUpdatePhoneVerifyPwdView.BIND_REQUEST_CALLBACK, 1, 0,
									ret).sendToTarget();
							HideLoading();
						}

					} catch (Exception e) {
						try {
							e.printStackTrace();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// A send or read failure posts nothing to mHandler, so mCountFlag stays
						// false and the button can be pressed again at once.
						BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_network_error"));
					}
					Looper.myLooper().quit();
					Looper.loop();
				}

			}.start();
		}
	}

	/**
	 * 弹出键盘
	 */
	public void showKeyBoard() {

		// Waits 600 ms on a Timer thread, then cancels the timer so the task runs once and its
		// thread ends. toggleSoftInput then shows the keyboard if it is hidden, or hides it if it
		// is already showing.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				timer.cancel();
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 600);
	}

	private void hideKeyBorad() {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	private void showLoading() {
		// Built on first use. Because HideLoading drops the reference, each verification gets a
		// new dialog.
		if (mProgressDialog == null) {
			mProgressDialog = new BPProgressDialog(mContext)
					.setMessage("验证中...");
		}
		mProgressDialog.show();
	}

	private void HideLoading() {
		// Does nothing when no dialog exists; otherwise it dismisses the dialog and clears the
		// field so showLoading builds a new one.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

}
