/*
 * An Android view that turns a guest user into a normal account, either by phone (country code,
 * phone number, SMS verify code and password) or by account name and password. The "get code"
 * button checks the phone and posts SEND_VERIFY_CODE to a main-looper handler, which fills the
 * shared params map and calls requestHttp. requestHttp's worker thread posts the reply back as
 * BIND_REQUEST_CALLBACK, and a success there starts a 90 second countdown. The register buttons go
 * through okRegisterClick and registerAccount, and the handler passes the reply (what 39) to
 * parseRegisterResult. On success that method swaps the stored guest account for the new one,
 * fills BPUserInfo, marks the user logged in and posts 41 to close the dialog. registerType and
 * mCountFlag are the shared state that both the verify path and the register path read.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.dao.Country;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.util.TYAccManagerUtil;
import com.bp.sdkplatform.widget.BPProgressDialog;
import com.bp.sdkplatform.widget.TYCountryListView;
import com.sdk.account.BPAccount;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inflates its layout into itself, so this RelativeLayout is the parent of every child view found
 * in init.
 */
public class TYAccManagerGuest2Normal extends RelativeLayout {
	/**
	 * Message codes handled by mHandler; codes 39, 40 and 41 are written inline in the switch.
	 */
	private static final int SEND_VERIFY_CODE = 0;
	private static final int BIND_REQUEST_CALLBACK = 1;
	private ImageView iv_back;
	private RelativeLayout mView;
	private ImageView mShowPwdIv;
	private ImageView mShowAccPwdIv;
	private RelativeLayout mRegisterByTelLayout;
	private RelativeLayout mRegisterByAccLayout;
	private TextView mRegisterByTel;
	private TextView mRegisterByAccount;
	private LinearLayout mPhonell;
	private EditText mCountryCodeEditText;/* 国家区号 */
	private EditText mPhoneEditText;/* 电话号码 */
	private EditText mVerifyCodeEditText;/* 验证码 */
	private Button mGetVerifyCodeBtn;/* 获取验证码 */
	private EditText mPwdByTel;/* 手机注册时的密码 */
	private Button mRegisterOkByTel;/* 注册 */
	private EditText mAccountEditText; /* 注册账号 */
	private EditText mPwdByAcc;/* 账号注册时的密码 */
	private Button mRegisterOkByAcc;/* 注册 */
	private Context mContext;
	private String country;// 国家
	private String phone;// 电话
	private String ret;
	private String verifyCode;
	/**
	 * Reused for every verify-code request; requestHttp copies it before handing it to the worker
	 * thread, so a later clear cannot change a request already in flight.
	 */
	private Map<String, String> params = new HashMap<String, String>();/* 参数域http */
	/**
	 * Non-null from a successful code send until cleanUp cancels it.
	 */
	private TimeCount time = null;
	/**
	 * True while the phone-mode password is masked; isHiden2 does the same for account mode.
	 */
	private boolean isHiden = true;
	private boolean isHiden2 = true;
	private String mUserName;// 用户名
	private String mPwd;// 密码
	/**
	 * Index into allCountries; 0 means the first country is used until the user picks one from the
	 * popup.
	 */
	private int countryIndex = 0;// 国家对应的下标
	/**
	 * True from a successful code send until TimeCount.onFinish or cleanUp; while true, the verify
	 * button only shows a toast and sends nothing.
	 */
	private boolean mCountFlag = false; /* 获取验证码 时间区分标志。 默认为false */
	/**
	 * 1 = phone registration, 2 = account registration; set by the two tabs and also sent to the
	 * server as a string.
	 */
	private int registerType = 1;// 注册类型

	private ImageView iv_tringle = null;
	private boolean isCountryDialogShown = false;
	private ArrayList<Country> allCountries = new ArrayList<Country>();
	/**
	 * Filled only by delGuestAccount.
	 */
	private ArrayList<BPAccount> mAccInfoList = null;

	/**
	 * Bound to the main looper so that posts from requestHttp's worker thread can safely touch
	 * views and show toasts.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_VERIFY_CODE:
				// The map is shared, so it is cleared first to drop keys left over from an earlier
				// request.
				params.clear();/* 清空参数 */
				params.put("action", "user");
				params.put("operation", "sendVcode");
				params.put("type", "1");
				params.put("phone", phone);
				// 中国用户使用 version 1,海外用户使用 version 2
				if("CN".equals(country)){
							params.put("version", "1");
				}else{
							params.put("version", "2");
				}
				params.put("country", country);
				params.put("lang", "" + BPCommonUtil.getSystemLanguage(mContext));
				
				requestHttp();/* 发请求 */
				break;
			case BIND_REQUEST_CALLBACK:/* 处理发送验证码请求的返回数据 */
				// Stays -1 if the JSON cannot be parsed or has no "result", and -1 matches no
				// branch, so no toast is shown.
				int result = -1;
				String msgvalue = msg.obj.toString();
				JSONObject jobj = null;
				try {
					jobj = new JSONObject(msgvalue);
					result = jobj.getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (0 == result) {
					// Starts the countdown only once; a second success while it runs does not
					// restart it. 90000 ms with a 1000 ms tick makes the button label count down
					// from about 90.
					if (!mCountFlag) {
						mCountFlag = true;
						time = null;
						time = new TimeCount(90000, 1000);// 构造CountDownTimer对象
						time.start();
					}
					BPToast.makeText(mContext, MResource.findString(mContext, "password_bind_phone_layout_click_frequent"));
				} else if (10004 == result) {
					BPToast.makeText(mContext, MResource.findString(mContext, "bp_find_pwd_network_error"));
				} else if (20007 == result) {
					mPhoneEditText.requestFocus();
					BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_wrong_phone_number"));
				} else if (20005 == result) {
					BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_been_bind"));
				} else if (10001 == result) {
					mPhoneEditText.requestFocus();
					BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_param_can_not_empty"));
				} else if (10008 == result) {
					BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_frequent_submit"));
				} else if (20016 == result) {
					mPhoneEditText.requestFocus();
					BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_invalid_phone"));
				} else if (20010 == result) {
					BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_user_frozen"));
				} else if (10003 == result) {
					BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_mac_frozen"));
				}
				break;
			// Reply to the registration request; the loading dialog is closed first so it goes
			// away whatever the outcome.
			case 39:
				// 注册请求返回
				HideLoading();
				parseRegisterResult(msg.obj.toString());
				break;
			// Posted by requestHttp when the request throws.
			case 40:
				// 请求失败
				HideLoading();
				BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_err_network_error"));
				break;
			// Posted by parseRegisterResult after a successful registration.
			case 41:// 隐藏
				TYAccManagerUtil.dismissAccDialog();
				TYAccManagerViewsHelper.cleanUp();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Created lazily by showLoading and set back to null by HideLoading, so each loading phase
	 * gets a new dialog.
	 */
	private BPProgressDialog mProgressDialog = null;

	/**
	 * Every constructor stores the context before init, because init and everything it sets up
	 * read mContext.
	 */
	public TYAccManagerGuest2Normal(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public TYAccManagerGuest2Normal(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public TYAccManagerGuest2Normal(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	// 初始化国家列表
	private void initCountryList() {
		// Clearing first keeps repeated calls from adding the countries twice.
		allCountries.clear();
		allCountries.addAll(Country.getAll(mContext));
		if (allCountries != null && allCountries.size() >= 1) {
			// Shows the selected country's numeric code with a plus sign, so a code N appears as
			// "+N".
			int code = allCountries.get(countryIndex).code;
			mCountryCodeEditText.setText("+" + code);
		} else {
			// 倒三角
			iv_tringle.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Inflates the layout, then looks up each child by resource name through MResource, then loads
	 * the countries and attaches the listeners.
	 */
	private void init() {
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				MResource.findLayout(mContext, "ty_view_acc_manager_guest2normal"), this);
		iv_back = (ImageView) mView
				.findViewById(MResource.findViewId(mContext, "ty_iv_left_btn"));
		mShowPwdIv = (ImageView) mView.findViewById(MResource
				.findViewId(mContext, "iv_ty_guest2normal_pwd_show"));
		mShowAccPwdIv = (ImageView) mView.findViewById(MResource
				.findViewId(mContext, "iv_ty_guest2normal_pwd_show2"));

		mRegisterByTelLayout = (RelativeLayout) mView.findViewById(MResource
				.findViewId(mContext, "rl_ty_guest2normal_by_tel"));
		mRegisterByAccLayout = (RelativeLayout) mView.findViewById(MResource
				.findViewId(mContext, "rl_ty_guest2normal_by_account"));
		mRegisterByTel = (TextView) mView.findViewById(MResource
				.findViewId(mContext, "tv_ty_guest2normal_by_tel"));
		mRegisterByAccount = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "tv_ty_guest2normal_by_account"));

		mPhonell = (LinearLayout) mView.findViewById(MResource.findViewId(
				mContext, "ll_ty_guest2normal_phone"));
		mCountryCodeEditText = (EditText) mView.findViewById(MResource
				.findViewId(mContext, "ed_ty_guest2normal_country_code"));
		iv_tringle = (ImageView) mView.findViewById(MResource.findViewId(
				mContext, "ty_guest2normal_countries_iv_tringle"));
		mPhoneEditText = (EditText) mView.findViewById(MResource.findViewId(
				mContext, "et_ty_guest2normal_phone"));
		mVerifyCodeEditText = (EditText) mView.findViewById(MResource
				.findViewId(mContext, "et_ty_guest2normal_verifycode"));
		mGetVerifyCodeBtn = (Button) mView.findViewById(MResource.findViewId(
				mContext, "btn_ty_guest2normal_getcode"));
		mPwdByTel = (EditText) mView.findViewById(MResource.findViewId(
				mContext, "et_ty_guest2normal_pwd_byphone"));
		mRegisterOkByTel = (Button) mView.findViewById(MResource.findViewId(
				mContext, "btn_ty_guest2normal_byphone"));
		mAccountEditText = (EditText) mView.findViewById(MResource.findViewId(
				mContext, "et_ty_guest2normal_account"));
		mPwdByAcc = (EditText) mView.findViewById(MResource.findViewId(
				mContext, "et_ty_guest2normal_byaccount_pwd"));
		mRegisterOkByAcc = (Button) mView.findViewById(MResource.findViewId(
				mContext, "btn_ty_guest2normal_byaccount"));

		// Must come after the view lookups, since it writes to mCountryCodeEditText and
		// iv_tringle.
		initCountryList();

		// 注册方式切换
		mRegisterByTel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mRegisterByTel.setBackgroundDrawable(getResources().getDrawable(R.drawable.ty_btn_orange_l));
				mRegisterByAccount.setBackgroundDrawable(getResources().getDrawable(R.drawable.ty_btn_grey_r));
				
				mRegisterByTelLayout.setVisibility(View.VISIBLE);
				mRegisterByAccLayout.setVisibility(View.GONE);
				// The phone number is kept, so switching back and forth does not lose it.
				mVerifyCodeEditText.setText("");
				mPwdByTel.setText(""); 
				registerType = 1;
			}
		});
		mRegisterByAccount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mRegisterByTel.setBackgroundDrawable(getResources().getDrawable(R.drawable.ty_btn_grey_l));
				mRegisterByAccount.setBackgroundDrawable(getResources().getDrawable(R.drawable.ty_btn_orangle_r));
				
				mRegisterByTelLayout.setVisibility(View.GONE);
				mRegisterByAccLayout.setVisibility(View.VISIBLE);
				mPwdByAcc.setText("");
				registerType = 2;
			}
		});
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before going back so it does not stay open over the previous
				// view.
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
		mShowPwdIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When masked, switch to plain text; otherwise mask again. The flag is flipped
				// afterwards.
				if (isHiden) {
					mShowPwdIv.setImageResource(R.drawable.register_pwd_show);
					mPwdByTel
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					mShowPwdIv
							.setImageResource(R.drawable.register_pwd_not_show);
					mPwdByTel.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				isHiden = !isHiden;
				mPwdByTel.postInvalidate();
				// Changing the transformation method moves the cursor, so it is put back at the
				// end of the text.
				CharSequence charSequence = mPwdByTel.getText();
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			}
		});
		mShowAccPwdIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isHiden2) {
					mShowAccPwdIv
							.setImageResource(R.drawable.register_pwd_show);
					mPwdByAcc
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					mShowAccPwdIv
							.setImageResource(R.drawable.register_pwd_not_show);
					mPwdByAcc
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
				isHiden2 = !isHiden2;
				mPwdByAcc.postInvalidate();
				CharSequence charSequence = mPwdByAcc.getText();
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			}
		});

		/* 获取验证码 */
		mGetVerifyCodeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code button works only in phone mode.
				if(1 == registerType){
					    mVerifyCodeEditText.requestFocus();  /* 将焦点移至验证码输入框 */
					if (!mCountFlag) {
						// Reads the locale of the country currently chosen via countryIndex; an
						// empty list gives "".
						country = allCountries.isEmpty() ? "" : allCountries.get(countryIndex).locale;
						Log.d("Joe", "Country locale: " + country);
						phone = mPhoneEditText.getText().toString().trim();
						
						// The number is trimmed first, so input made only of spaces counts as
						// empty.
						if ("".equals(phone)) {
							mPhoneEditText.requestFocus();
							BPToast.makeText(mContext,  MResource.findString(mContext, "bp_password_bind_phone_input"));
						} else if (!BPCommonUtil.VerifyPhone(phone)) {
							mPhoneEditText.requestFocus();
							BPToast.makeText(mContext,  MResource.findString(mContext, "bp_password_bind_phone_wrong_phone_number"));
						} else {
							try {
								// Goes through the handler, so the request is built on the main
								// thread after this click returns.
								mHandler.sendEmptyMessage(SEND_VERIFY_CODE);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						BPToast.makeText(mContext, MResource.findString(mContext, "password_bind_phone_layout_click_frequent"));
					}
				}
			}
		});
		// Both register buttons share okRegisterClick, which branches on registerType.
		mRegisterOkByTel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				okRegisterClick();
			}
		});
		mRegisterOkByAcc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				okRegisterClick();
			}
		});

		// Attaches this view's listener to the list view returned by
		// TYCountryListView.getInstance(), so popup selections update countryIndex here.
		TYCountryListView.getInstance().setItemClickListener(itemClickListener);//设置item点击的监听器
	}

	/**
	 * Rotates the arrow up, shows the country popup anchored at the phone row, and rotates it back
	 * through the dismiss callback.
	 */
	private void tringleClick() {// 旋转动画并显示国家列表
		rotationBegin();
		System.out.println("11111111");
		TYCountryListView.getInstance().showWindow(mContext, allCountries, mPhonell, new TYCountryListView.OnPopWindowDismissClick() {
			@Override
			public void callback() {
				System.out.println("222222");
				rotationEnd();
			}
		});
	}
	
	  //当前列表显示
    private TYCountryListView.onItemClickListener itemClickListener = new TYCountryListView.onItemClickListener() {
		@Override
		public void itemClick(int index) {
			// Only the index and the code field change; the verify button reads the locale through
			// this index later.
			countryIndex = index;
			Log.d("Joe", "Click Country Index: " + countryIndex);
			mCountryCodeEditText.setText("+" + allCountries.get(countryIndex).code);
		}
	};

	private void rotationBegin() {

		// The pivot type passed is Animation.RESTART, whose int value equals RELATIVE_TO_SELF, so
		// 0.5f and 0.5f put the pivot at the image's centre.
		Animation anim = new RotateAnimation(0f, 180f,
				Animation.RESTART, 0.5f,
				Animation.RESTART, 0.5f); // 顺时针180度
		anim.setDuration(400);
		// Keeps the arrow at 180 degrees after the animation ends, while the popup stays open.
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

	/**
	 * Reverses rotationBegin from 180 back to 0 degrees, also over 400 ms, and resets
	 * isCountryDialogShown.
	 */
	public void rotationEnd() {
		// 逆时针180度
		Animation anim = new RotateAnimation(180f, 0f,
				Animation.RESTART, 0.5f,
				Animation.RESTART, 0.5f);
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

	/**
	 * Checks the form for the current registerType and calls registerAccount only when every check
	 * passes; each failure moves focus to the field at fault.
	 */
	private void okRegisterClick() {
		if (1 == registerType) {
			mUserName = mPhoneEditText.getText().toString();
			mPwd = mPwdByTel.getText().toString();
			verifyCode = mVerifyCodeEditText.getText().toString();
			// In phone mode the phone number itself is sent as the username.
			if (BPCommonUtil.VerifyPhone(mUserName)) {
				if ("".equals(verifyCode)) {
					mVerifyCodeEditText.requestFocus();
					BPToast.makeText(mContext, MResource.findString(mContext, "password_bind_phone_layout_string_verify_code"));
				} else if (!BPCommonUtil.checkPwd(mContext, mPwd)) {
					mPwdByTel.requestFocus();
				} else {
					try {
						registerAccount(mUserName, mPwd, "" + registerType,
								verifyCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				mPhoneEditText.requestFocus();
				BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_wrong_phone_number"));
			}
		} else if (2 == registerType) {
			mUserName = mAccountEditText.getText().toString();
			mPwd = mPwdByAcc.getText().toString();
			// Account names must be 6 to 18 characters inclusive: 5 characters is rejected, and 18
			// is accepted.
			if (mUserName.length() < 6) {
				mAccountEditText.requestFocus();
				BPToast.makeText(mContext, MResource.findString(mContext, "bp_public_account_illegal"));
			} else if (mUserName.length() > 18) {
				mAccountEditText.requestFocus();
				BPToast.makeText(mContext, MResource.findString(mContext, "bp_public_account_illegal"));
			} else if (BPCommonUtil.isTYGuestAccount(mUserName)) {
				mPwdByAcc.requestFocus();
				BPToast.makeText(mContext, "非法用户名，注册账号不能以ty加数字结合！");
			} else {
				if (BPCommonUtil.verifyAccount(mUserName)) {
					if (!BPCommonUtil.checkPwd(mContext, mPwd)) {
						mPwdByAcc.requestFocus();
					} else {
						try {
							// verifyCode is not read in account mode; it holds whatever the phone
							// path last stored, or null if that path never ran.
							registerAccount(mUserName, mPwd, "" + registerType, verifyCode);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					BPToast.makeText(mContext, MResource.findString(mContext, "bp_public_account_illegal_format"));
					mAccountEditText.requestFocus();
				}
			}
		}
	}

	/**
	 * Shows the loading dialog and hands mHandler to BPHttpAction, whose reply is handled in
	 * handleMessage.
	 */
	private void registerAccount(String username, String password,
			String registerType, String verifyCode) {
		showLoading();
		BPHttpAction.gusetTONormal(verifyCode, username, password, registerType, mHandler);
	}

	/* 初始化 UI，清空输入的相关内容，防用户二次操作 */
	public void cleanUp() {
		/* 1.时间相关 */
		if (time != null) {
			time.cancel();
			time = null;
		}
		mCountFlag = false;
		/* 2.清空输入的相关内容 */
		mPhoneEditText.setText("");
		mAccountEditText.setText("");
		mVerifyCodeEditText.setText("");
		mGetVerifyCodeBtn.setEnabled(true);
		mGetVerifyCodeBtn.setText(MResource.findString(mContext,
				"password_bind_phone_layout_string_get_verify_code"));
		mPwdByTel.setText("");
		mPwdByAcc.setText("");
	}

	/* 请求 HTTP 数据 */
	private void requestHttp() {
		// Without a network, a toast is shown and no thread starts.
		if (!HttpUtil.checkNetWorkStatus(mContext)) {
			BPToast.makeText(mContext.getApplicationContext(),  MResource.findString(mContext, "bp_public_net_unuse"));
			HideLoading();
		} else {
			// Takes a copy so the worker thread never reads the shared map while the main thread
			// clears or refills it.
			final Map<String, String> params = new HashMap<String, String>(this.params);
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					// Every call posts to the send-code path, so this method serves only the
					// verify-code request.
					String path = BPConstant.BP_PATH_SEND_CODE;
					try {
						HttpURLConnection conn = (HttpURLConnection) HttpUtil.sendPostRequest(
								path, params, null);
						String ret = HttpUtil.read2String(conn.getInputStream()).toString();
						Log.d("sam", "ret = " + ret);
						// The raw response body goes back to the main thread as
						// BIND_REQUEST_CALLBACK.
						mHandler.obtainMessage(BIND_REQUEST_CALLBACK, ret).sendToTarget();
						HideLoading();
					} catch (Exception e) {
						try {
							e.printStackTrace();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// Any failure in opening, sending or reading becomes message 40, which
						// shows a network error toast.
						mHandler.sendEmptyMessage(40);
					}
					Looper.myLooper().quit();
					Looper.loop();
				}
			}.start();
		}
	}

	@SuppressLint("ShowToast")
	private void parseRegisterResult(String ret) {
		int result = -1;
		JSONObject json = null;
		try {
			json = new JSONObject(ret);
			result = json.getInt("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Success path. If any userInfo field is missing, the inner block stops at that point, but
		// the login flags, message 41 and the success toast after it still run.
		if (result == 0) {
			JSONObject userInfo = null;
			try {
				userInfo = json.getJSONObject("userInfo");
				String uid = userInfo.getString("id");
				String username = userInfo.getString("username");
				String registerType = userInfo.getString("register_type");
				String createTime = userInfo.getString("create_time");
				int status = userInfo.getInt("status");
				String phone = userInfo.getString("phone");
				// 注册成功后,删掉游客帐号
				delGuestAccount();
				BPUserInfo user = BPUserInfo.getInstance();
				try {
					mUserName = username;
				} catch (Exception e) {
					e.printStackTrace();
				}
				user.setUserName(mUserName);
				user.setUid(uid);
				user.setRegisterType(Integer.parseInt(registerType));
				if (!phone.equals("")) {
					try {
						user.setPhone(phone);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					user.setPhone(phone);
				}
				user.setStatus(status);
				user.setCreateTime(createTime);	
				user.setGuest(false);		
				// Stores the name and password the user typed as defaults, then saves a
				// DES-encrypted pair through BPAccountHelper.
				BPPrivateFile.setDefalutAccount(mContext, mUserName);
				BPPrivateFile.setDefalutPassword(mContext, mPwd);
				String tuser = mUserName;
				String tpwd = mPwd;
				try {
					tuser = DES.encryptDES(mUserName);
					tpwd = DES.encryptDES(mPwd);
				} catch (Exception e) {
					e.printStackTrace();
				}
				BPAccountHelper.saveAccount(mContext, tuser, tpwd);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 记录需要自动登陆，记录登陆时不是第三方登录，设置全局变量
			PrefUtil.setAutoTrue(mContext);
			PrefUtil.setIsLoginThird(mContext, false);
			BPUserInfo.getInstance().setLoginBy(0);
			// 登录成功，更改登录状态
			if (!BPUserInfo.getInstance().isLogin()) {
				BPUserInfo.getInstance().setIsLogin(true);
			}
			// Posted rather than called directly, so the dialog is dismissed after this handler
			// call returns.
			mHandler.obtainMessage(41).sendToTarget();
			BPToast.makeText(mContext.getApplicationContext(),
					 MResource.findString(mContext, "bp_register_result_successed"));
		} else if (10001 == result) {
			BPToast.makeText(mContext.getApplicationContext(),  MResource.findString(mContext, "bp_register_result_have_blank"));
		} else if (20001 == result) {
			// Focuses the phone field if it reports VISIBLE, and otherwise the account field.
			if (mPhoneEditText.getVisibility() == View.VISIBLE) {
				mPhoneEditText.requestFocus();
			} else {
				mAccountEditText.requestFocus();
			}
			BPToast.makeText(mContext.getApplicationContext(),
					MResource.findString(mContext, "bp_register_result_existed"));
		} else if (10002 == result) {
			mVerifyCodeEditText.requestFocus();
			BPToast.makeText(mContext.getApplicationContext(),  MResource.findString(mContext, "bp_register_result_err_verifyCode"));
		} else if (20005 == result) {
			mPhoneEditText.requestFocus();
			BPToast.makeText(mContext.getApplicationContext(), 
					MResource.findString(mContext, "bp_register_result_phone_existed"));
		} else if (10006 == result) {
			BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_invaild_param_value"));
		} else if (10007 == result) {
			BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_unknown_error"));
		} else if (10008 == result) {
			BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_frequent_submit"));
		} else if (20014 == result) {
			BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_invalid_username"));
		} else if (20015 == result) {
			BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_invalid_password"));
		} else if (10004 == result) {
			BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_register_limited_per_day"));
		} else if (10003 == result) {
			BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_mac_frozen"));
		} else {
			BPToast.makeText(mContext.getApplicationContext(),  MResource.findString(mContext, "bp_register_result_failed"));
		}
	}
	
	/**
	 * Encrypts the stored guest name the same way saveAccount's inputs are encrypted, then
	 * compares it with each stored account's user name. The first match is deleted and the guest
	 * preference cleared; break stops after that one entry.
	 */
	private void delGuestAccount() {
		String guestAccount = PrefUtil.getGusetAccount(mContext);
		try {
			guestAccount = DES.encryptDES(guestAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAccInfoList = BPAccountHelper.getAccounts(mContext);
		Iterator<BPAccount> accIterator = mAccInfoList.iterator();
		while (accIterator.hasNext()) {
			BPAccount account = accIterator.next();
			if (account.getUserName().equals(guestAccount)) {
				BPAccountHelper.delAccount(mContext, account);
				PrefUtil.setGuestAccount(mContext, "");
				break;
			}
		}
	}
	

	/* 获取验证码 倒计时 */
	class TimeCount extends CountDownTimer {
		/**
		 * Called with a 90000 ms total and a 1000 ms interval.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Clearing the flag here is what lets the code button send again after the countdown.
			mCountFlag = false;
			mGetVerifyCodeBtn.setEnabled(true);
			mGetVerifyCodeBtn
					.setText(MResource.findString(mContext,"password_bind_phone_layout_string_get_verify_code"));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction: 45300 ms shows "45" followed by the localized
			// suffix.
			String ts = millisUntilFinished / 1000 + "";
			ts += mContext
					.getResources()
					.getString(
							MResource
									.findString(
											mContext,
											"password_bind_phone_layout_string_get_verify_code_again"));
			mGetVerifyCodeBtn.setText(ts);
			// Disabled on each tick, so the button stays disabled until onFinish or cleanUp
			// enables it.
			mGetVerifyCodeBtn.setEnabled(false);
		}
	}

	private void showLoading() {
		// Reuses a dialog that has not been hidden yet rather than stacking a second one.
		if (mProgressDialog == null) {
			mProgressDialog = new BPProgressDialog(mContext).setMessage(MResource.findString(mContext, "bp_register_loading"));
		}
		mProgressDialog.show();
	}

	private void HideLoading() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	private void hideKeyBorad() {
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses this view's window token, so it works only while the view is attached to a window.
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}
}
