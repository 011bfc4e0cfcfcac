/*
 * Shows a registration screen with two modes, phone number with an SMS verification code or a
 * plain account name, and a password field for each. Choosing the phone mode and asking for a code
 * fills the shared params map on the main-thread handler, posts it from a worker thread, and gets
 * the reply back as a handler message; a success starts a 90-second countdown that blocks further
 * requests. The register buttons check the input for the current mode, then pass mHandler to
 * BPHttpAction.manualRegister; a reply with what 28 is parsed. On result 0 that parse fills the
 * BPUserInfo singleton, saves the credentials and runs the login-success steps. A country popup
 * from the TYCountryListView singleton sets the country index used for the dialing code and the
 * request locale.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.view.Window;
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
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.widget.BPProgressDialog;
import com.bp.sdkplatform.widget.TYCountryListView;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TYRegisterView extends RelativeLayout {

	/**
	 * Handler message codes: SEND_VERIFY_CODE makes the handler build and send the code request,
	 * and BIND_REQUEST_CALLBACK carries that request's response body in msg.obj.
	 */
	private static final int SEND_VERIFY_CODE = 0;
	private static final int BIND_REQUEST_CALLBACK = 1;
	private Context mContext;
	/**
	 * Locale of the chosen Country, captured when the get-code button is clicked; the request
	 * sends version "1" for "CN" and "2" for anything else.
	 */
	private String country;
	private String phone;
	private String verifyCode;
	/**
	 * One map shared by both threads: the handler clears and fills it on the main thread, then
	 * requestHttp's worker thread reads it to build the POST.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	private TimeCount time = null;
	private String ret;
	private EditText mPwdByAcc;
	private EditText mPwdByTel;
	private String mUserName;
	private String mPwd;
	private Button mRegisterOkByTel,mRegisterOkByAcc,mGetVerifyCodeBtn;
	private ImageView iv_back,mShowPwdIv,mShowAccPwdIv;
	/**
	 * isHiden is true while the phone-mode password is masked; isHiden2 does the same job for the
	 * account-mode password.
	 */
	private boolean isHiden = true;
	private boolean isHiden2 = true;
	private TextView mRegisterByTel;
	private TextView mRegisterByAccount;
	private RelativeLayout mRegisterByTelLayout;
	private RelativeLayout mRegisterByAccLayout;
	/**
	 * Index into allCountries; it starts at 0, so the first country's code shows until the user
	 * picks another in the popup.
	 */
	private int countryIndex = 0;
	/**
	 * True from a successful send-code reply until TimeCount.onFinish or cleanUp; while it is set,
	 * get-code clicks only show a toast and send nothing.
	 */
	private boolean mCountFlag = false;
	private EditText mVerifyCodeEditText;
	private EditText mPhoneEditText;
	/**
	 * 3 while the phone layout is shown and 1 while the account layout is shown; it picks the
	 * validation branch in okRegisterClick and is sent as a string to registerAccount.
	 */
	private int registerType = 3;
	private RelativeLayout mView;
	private ImageView iv_tringle = null;
	private boolean isCountryDialogShown = false;
	private EditText mAccountEditText;
	/**
	 * Filled by initCountryList and passed to the popup, so popup positions line up with
	 * countryIndex.
	 */
	private ArrayList<Country> allCountries = new ArrayList<Country>();
	private LinearLayout mPhonell;
	private EditText mCountryCodeEditText;

	/**
	 * Stores the picked position and shows that country's dialing code after a plus sign; for
	 * example, a code of 86 shows "+86".
	 */
	private TYCountryListView.onItemClickListener itemClickListener  = new TYCountryListView.onItemClickListener() {

		@Override
		public void itemClick(int position) {
			countryIndex = position;
			Log.d("Joe", "Click Country Index: " + countryIndex);
			mCountryCodeEditText.setText("+" + allCountries.get(position).code);
		}
	};

	/**
	 * Every constructor stores the context and calls init, so the layout is inflated and wired
	 * however the view is created.
	 */
	public TYRegisterView(Context context) {
		super(context);
		this.mContext = context;
		init();

	}

	public TYRegisterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public TYRegisterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();

	}



	/**
	 * Tied to the main looper, so results posted from the worker thread update widgets on the UI
	 * thread. It handles what 0 (send code), 1 (send-code reply), 23 (network failure) and 28
	 * (register reply).
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case SEND_VERIFY_CODE:
				// Clearing first keeps keys from an earlier request out of this one.
				params.clear();
				params.put("action", "user");
				params.put("operation", "sendVcode");
				params.put("type", "1");
				params.put("phone", phone);
				//语言版本
				if ("CN".equals(country)) {
					params.put("version", "1");
				}else{
					params.put("version", "2");
				}
				params.put("country", country);
				// Adding "" turns the language value into a String for the map.
				params.put("lang",BPCommonUtil.getSystemLanguage(mContext)+ "");
				requestHttp();
				break;
			// requestHttp sends 23 when the request or read throws; the handler hides any loading
			// dialog and reports a network error.
			case 23: //'网络异常'
				HideLoading();
				BPToast.makeText(mContext.getApplicationContext(), "网络异常，请您稍后再试");
				break;
			case BIND_REQUEST_CALLBACK:
				// If the body is not JSON or has no int "result", resultcode stays -1, no branch
				// below matches, and nothing is shown.
				String ret = msg.obj.toString();
				JSONObject json;
				int resultcode = -1;
				try {
					json = new JSONObject(ret);
					resultcode = json.getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only result 0 starts the countdown, and the mCountFlag guard stops a second
				// success from starting another timer; 90000 ms at a 1000 ms interval counts down
				// about 90 seconds on the button.
				if (resultcode == 0) {
					// 开始倒计时
					if (!mCountFlag) {
						mCountFlag = true;
						time = null;
						time = new TimeCount(90000, 1000);
						time.start();
					}
					BPToast.makeText(
							mContext,
							MResource
									.findString(
											mContext,
											"password_bind_phone_layout_click_frequent"));
				} else if (10004 == resultcode) {
					BPToast.makeText(
							mContext,
							MResource.findString(mContext,
									"bp_find_pwd_network_error"));
				} else if (20007 == resultcode) {
					mPhoneEditText.requestFocus();
					BPToast.makeText(
							mContext,
							MResource
									.findString(
											mContext,
											"bp_password_bind_phone_wrong_phone_number"));
				} else if (20005 == resultcode) {
					// 20005 hides the keyboard, switches to child 8 and passes it the phone
					// number; the cast is inside the try, so a different view type is only logged.
					try {
						InputMethodManager imManager = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imManager.hideSoftInputFromWindow(getWindowToken(), 0);
						BPLoginViewsHelper.setDisplayedChild(8, true);
						TYRegisterPhoneOccupiedWarningView registerPhoneOccupiedWarningView = (TYRegisterPhoneOccupiedWarningView) BPLoginViewsHelper
								.getView(8);
						registerPhoneOccupiedWarningView.setPhone(phone);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (10001 == resultcode) {
					mPhoneEditText.requestFocus();
					BPToast.makeText(
							mContext,
							MResource.findString(mContext,
									"bp_err_param_can_not_empty"));
				} else if (10008 == resultcode) {
					BPToast.makeText(
							mContext,
							MResource.findString(mContext,
									"bp_err_frequent_submit"));
				} else if (20016 == resultcode) {
					mPhoneEditText.requestFocus();
					BPToast.makeText(
							mContext,
							MResource.findString(mContext,
									"bp_err_invalid_phone"));
				} else if (20010 == resultcode) {
					BPToast.makeText(
							mContext,
							MResource.findString(mContext,
									"bp_err_user_frozen"));
				} else if (10003 == resultcode) {
					BPToast.makeText(
							mContext,
							MResource.findString(mContext,
									"bp_err_mac_frozen"));
				}
				break;

			// Register reply: the loading dialog shown by registerAccount is dismissed before the
			// JSON is parsed.
			case 28:
				HideLoading();
				parseRegisterResult(msg.obj.toString());
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private BPProgressDialog mProgressDialog = null;
	
	/**
	 * Reloads the country list and shows the dialing code at countryIndex. If the list is empty
	 * the triangle is hidden, so the popup cannot be opened on an empty list.
	 */
	private void initCountryList() {
		allCountries.clear();
		allCountries.addAll(Country.getAll(mContext));
		if (allCountries != null && allCountries.size() >= 1) {
			int code = allCountries.get(countryIndex).code;
			mCountryCodeEditText.setText("+"+code);
		}else{
			iv_tringle.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Inflates the layout, looks up each widget by resource name through MResource, and attaches
	 * all listeners; initCountryList has to run after mCountryCodeEditText and iv_tringle are
	 * found, because it writes to both.
	 */
	void init() {
		// inflate with this as the root attaches the layout to this view and returns the root, so
		// mView is this same RelativeLayout.
		mView =  (RelativeLayout) LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "ty_view_register"), this);
		iv_back = (ImageView) mView.findViewById(MResource.findViewId(mContext, "ty_iv_left_btn"));
		mShowPwdIv = (ImageView)mView.findViewById(MResource.findViewId(mContext, "iv_ty_register_pwd_show"));
		mShowAccPwdIv = (ImageView)mView.findViewById(MResource.findViewId(mContext, "iv_ty_register_pwd_show2"));
		mRegisterByTelLayout = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "rl_ty_register_by_tel"));
		mRegisterByAccLayout = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "rl_ty_register_by_account"));
		mRegisterByTel =(TextView) mView.findViewById(MResource.findViewId(mContext, "tv_ty_register_by_tel"));
		mRegisterByAccount =(TextView) mView.findViewById(MResource.findViewId(mContext, "tv_ty_register_by_account"));

		mPhonell = (LinearLayout) mView.findViewById(MResource.findViewId(mContext, "ll_ty_register_phone"));
		mCountryCodeEditText = (EditText) mView.findViewById(MResource.findViewId(mContext, "ed_ty_register_country_code"));
		iv_tringle = (ImageView) mView.findViewById(MResource.findViewId(mContext, "ty_countries_iv_tringle"));

		mPhoneEditText = (EditText)mView.findViewById(MResource.findViewId(mContext, "et_ty_register_phone"));
		mVerifyCodeEditText = (EditText)mView.findViewById(MResource.findViewId(mContext, "et_ty_register_verifycode"));
		mGetVerifyCodeBtn = (Button)mView.findViewById(MResource.findViewId(mContext, "btn_ty_register_getcode"));
		mPwdByTel = (EditText)mView.findViewById(MResource.findViewId(mContext, "et_ty_register_pwd_byphone"));
		mRegisterOkByTel = (Button) mView.findViewById(MResource.findViewId(mContext, "btn_ty_register_byphone"));

		mAccountEditText =(EditText)mView.findViewById(MResource.findViewId(mContext, "et_ty_register_account"));
		mPwdByAcc = (EditText)mView.findViewById(MResource.findViewId(mContext, "et_ty_register_byaccount_pwd"));
		mRegisterOkByAcc = (Button) mView.findViewById(MResource.findViewId(mContext, "btn_ty_register_byaccount"));

		initCountryList();

		// Phone tab: swaps the tab backgrounds, shows the phone form, clears its code and password
		// fields, and sets registerType to 3.
		mRegisterByTel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mRegisterByTel.setBackgroundDrawable(getResources().getDrawable(R.drawable.ty_btn_orange_l));
				mRegisterByAccount.setBackgroundDrawable(getResources().getDrawable(R.drawable.ty_btn_grey_r));
				mRegisterByTelLayout.setVisibility(View.VISIBLE);
				mRegisterByAccLayout.setVisibility(View.GONE);
				mVerifyCodeEditText.setText("");
				mPwdByTel.setText("");
				registerType = 3;

			}
		});

		// Account tab: shows the account form and clears only its password; the account name is
		// kept.
		mRegisterByAccount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mRegisterByTel.setBackgroundDrawable(getResources().getDrawable(R.drawable.ty_btn_grey_l));
				mRegisterByAccount.setBackgroundDrawable(getResources().getDrawable(R.drawable.ty_btn_orangle_r));
				mRegisterByTelLayout.setVisibility(View.GONE);
				mRegisterByAccLayout.setVisibility(View.VISIBLE);
				mPwdByAcc.setText("");
				registerType = 1;
			}
		});

		iv_tringle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				tringleClick();
			}
		});
		
		// 返回键
		iv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The keyboard is hidden before going back so it does not stay up over the
				// previous view.
				InputMethodManager imManager = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imManager.hideSoftInputFromWindow(getWindowToken(), 0);
				BPLoginViewsHelper.showPrevious();
			}
		});
		
		// When masked, a click shows the plain text and the open-eye icon; the next click masks it
		// again, and the flag flips after each click.
		mShowPwdIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			if (isHiden) {
				mShowPwdIv.setImageResource(R.drawable.register_pwd_show);
				mPwdByTel.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}else {
				mShowPwdIv.setImageResource(R.drawable.register_pwd_not_show);
				mPwdByTel.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			// 切换isHiden值
			isHiden = !isHiden;
			mPwdByTel.postInvalidate();
			// 切换后将EditText光标置于末尾
			CharSequence charSequence = mPwdByTel.getText();
			if (charSequence instanceof Spannable) {
				Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			}
		});
		// Same toggle for the account password, with its own flag so the two fields switch
		// independently.
		mShowAccPwdIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isHiden2) {
					mShowAccPwdIv.setImageResource(R.drawable.register_pwd_show);
					mPwdByAcc.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else {
					mShowAccPwdIv.setImageResource(R.drawable.register_pwd_not_show);
					mPwdByAcc.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// 切换isHiden2值
				isHiden2 = !isHiden2;
				mPwdByAcc.postInvalidate();
				// 切换后将EditText光标置于末尾
				CharSequence charSequence = mPwdByAcc.getText();
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
				}
		});
		
		// Acts only in phone mode. The phone is trimmed, then checked for empty and then with
		// VerifyPhone, and the actual request is handed to the handler through SEND_VERIFY_CODE.
		mGetVerifyCodeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(registerType==3){
					mVerifyCodeEditText.requestFocus();
				if (!mCountFlag) {
					// The locale is read here, before the message is posted, so the handler uses
					// the country selected at click time.
					country = allCountries.get(countryIndex).locale;
					Log.d("Joe", "Country locale: " + country);
					phone = mPhoneEditText.getText().toString().trim();
					if ("".equals(phone)) {

						mPhoneEditText.requestFocus();
						BPToast.makeText(
								mContext,
								MResource.findString(
										mContext,
										"bp_password_bind_phone_input"));
					} else if (!BPCommonUtil.VerifyPhone(phone)) {
						mPhoneEditText.requestFocus();
						BPToast.makeText(
								mContext,
								MResource.findString(
										mContext,
										"bp_password_bind_phone_wrong_phone_number"));
					} else {
						try {
							mHandler.sendEmptyMessage(SEND_VERIFY_CODE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else {
					BPToast.makeText(
							mContext,
							MResource.findString(
									mContext,
									"password_bind_phone_layout_click_frequent"));
				}
			}
		}
	});
		
		// Both register buttons go through okRegisterClick, which branches on registerType rather
		// than on which button was pressed.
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

		// Registers on the shared popup when the view is built; tringleClick registers again
		// before each show.
		TYCountryListView.getInstance().setItemClickListener(itemClickListener);
	}

	/**
	 * Flips the triangle, makes this view the listener of the shared popup, and opens the popup
	 * with allCountries and mPhonell; the dismiss callback flips the triangle back.
	 */
	private void tringleClick()
	{
		rotationBegin();
		TYCountryListView.getInstance().setItemClickListener(itemClickListener);
		System.out.println("11111111");
		TYCountryListView.getInstance().showWindow(mContext,allCountries,mPhonell,new TYCountryListView.OnPopWindowDismissClick() {

			@Override
			public void callback() {
				System.out.println("222222");
				rotationEnd();
			}
		});

	}

	private void rotationBegin(){
		// Animation.RESTART has the same int value as Animation.RELATIVE_TO_SELF, so the 0.5
		// pivots are the image's center; fillAfter keeps the arrow at 180 degrees until
		// rotationEnd.
		Animation animation = new RotateAnimation(0.0f, 180.0f,Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
		animation.setDuration(400);

		animation.setFillAfter(true);//设置旋转后停留在最后的角度
		iv_tringle.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}
	/**
	 * Turns the triangle back from 180 to 0 degrees over 400 ms and clears isCountryDialogShown.
	 */
	public void rotationEnd(){
		Animation animation = new RotateAnimation(180.0f,0.0f, Animation.RESTART, 0.5f,Animation.RESTART, 0.5f);
		animation.setDuration(400);
		animation.setFillAfter(true);//设置旋转后停留在最后的角度
		iv_tringle.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		isCountryDialogShown = false;
	}

	/**
	 * Phone mode checks the phone format, then that a code was typed, then checkPwd; account mode
	 * checks length, the guest-name pattern, verifyAccount and then checkPwd. Only input that
	 * passes every check reaches registerAccount.
	 */
	private void okRegisterClick(){
		if (registerType==3) {
			mUserName = mPhoneEditText.getText().toString();
			mPwd = mPwdByTel.getText().toString();
			verifyCode = mVerifyCodeEditText.getText().toString();
			if(BPCommonUtil.VerifyPhone(mUserName)){
				if ("".equals(verifyCode)){
					mVerifyCodeEditText.requestFocus();
					BPToast.makeText(mContext,
							MResource.findString(mContext,"password_bind_phone_layout_string_verify_code"));
				}else if (!BPCommonUtil.checkPwd(mContext, mPwd)) {
					mPwdByTel.requestFocus();
				}else {
					try {
						registerAccount(mUserName, mPwd,registerType+"",verifyCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}else{
				mPhoneEditText.requestFocus();
				BPToast.makeText(mContext,MResource.findString(mContext, "bp_password_bind_phone_wrong_phone_number"));
			}

		}else if (registerType==1) {
			//账号注册
			mUserName = mAccountEditText.getText().toString();
			mPwd = mPwdByAcc.getText().toString();
			// Account names must have 6 to 18 characters inclusive; for example, "abc12" (5) is
			// rejected and an 18-character name passes this check.
			if (mUserName.length()<6) {
				mAccountEditText.requestFocus();
				BPToast.makeText(mContext, MResource.findString(mContext, "bp_public_account_illegal"));
			}else if (mUserName.length()>18) {
				mAccountEditText.requestFocus();
				BPToast.makeText(mContext, MResource.findString(mContext,"bp_public_account_illegal"));
			}else if (BPCommonUtil.isTYGuestAccount(mUserName)) {
				mPwdByAcc.requestFocus();
				BPToast.makeText(mContext, "非法用户名，注册账号不能以ty加数字结合！");
			}else if (BPCommonUtil.verifyAccount(mUserName)) {
				if (!BPCommonUtil.checkPwd(mContext, mPwd)) {
					mPwdByAcc.requestFocus();
				} else {
					try {
						registerAccount(mUserName, mPwd,registerType+"",verifyCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				BPToast.makeText(mContext, MResource.findString(mContext,"bp_public_account_illegal_format"));
				mAccountEditText.requestFocus();

			}

		}
	}

	/**
	 * Shows the loading dialog and hands mHandler to manualRegister; the dialog is dismissed in
	 * case 28.
	 */
	private void registerAccount(String mUserName, String mPwd,
			String registerType, String verifyCode) {
		showLoading();
		BPHttpAction.manualRegister(mUserName, mPwd,
				registerType, verifyCode, mHandler);

	}
	
	// 清空注册的账户、密码、验证码
	public void cleanUp() {
		// Cancelling the timer and resetting mCountFlag lets the get-code button work again at
		// once instead of waiting for the countdown.
		if (time != null) {
			time.cancel();
			time = null;
		}
		mCountFlag = false;
		mPhoneEditText.setText("");
		mAccountEditText.setText("");
		mVerifyCodeEditText.setText("");
		mGetVerifyCodeBtn.setEnabled(true);
		mGetVerifyCodeBtn
				.setText(MResource
						.findString(
								mContext,
								"password_bind_phone_layout_string_get_verify_code"));
		mPwdByTel.setText("");
		mPwdByAcc.setText("");

	}

	/**
	 * With no network it shows a toast and sends nothing. Otherwise a new thread posts params to
	 * BP_PATH_SEND_CODE and returns the body as BIND_REQUEST_CALLBACK, and any exception sends 23
	 * instead.
	 */
	private void requestHttp() {
		if (!HttpUtil.checkNetWorkStatus(mContext)) {
			BPToast.makeText(
					mContext.getApplicationContext(),
					MResource.findString(mContext,
							"bp_public_net_unuse"));
			HideLoading();
		} else {
			new Thread() {
				public void run() {
					// prepare gives this thread a Looper; because quit is called before loop, loop
					// returns at once and the thread ends.
					Looper.prepare();
					try {
						HttpURLConnection conn = (HttpURLConnection) HttpUtil
								.sendPostRequest(
										BPConstant.BP_PATH_SEND_CODE,
										params, null);
						String ret = HttpUtil.read2String(conn.getInputStream())
								.toString();
						Log.d("sam", "ret = " + ret);
						mHandler.obtainMessage(BIND_REQUEST_CALLBACK, ret).sendToTarget();

						HideLoading();

					} catch (Exception e) {
						try {
							e.printStackTrace();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						mHandler.sendEmptyMessage(23);
					}
					Looper.myLooper().quit();
					Looper.loop();
				}
			}.start();
		}
	}
	@SuppressLint("ShowToast")
	private void parseRegisterResult(String ret){
		int result = -1;
		JSONObject json = null;
		try {
			json = new JSONObject(ret);
			result = json.getInt("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(result == 0){
			try {
				// A missing or mistyped field throws into the outer catch and skips the rest of
				// this block, but the login-success steps after it still run for result 0.
				JSONObject userInfo = json.getJSONObject("userInfo");
				String uid = userInfo.getString("id");
				String token = userInfo.getString("token");
				// The server username is read but not used; the name typed by the user is what
				// gets stored.
				userInfo.getString("username");
				String registerType = userInfo.getString("register_type");
				String createTime = userInfo.getString("create_time");
				int status = userInfo.getInt("status");
				String phone = userInfo.getString("phone");
				BPUserInfo user = BPUserInfo.getInstance();
				user.setUserName(mUserName);
				user.setUid(uid);
				user.setToken(token);
				// register_type comes as a string and is parsed here; a non-numeric value throws
				// into the outer catch.
				user.setRegisterType(Integer.parseInt(registerType));
				if (!phone.equals("")){
					try {
						user.setPhone(phone);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else
					user.setPhone(phone);
				user.setStatus(status);
				user.setCreateTime(createTime);
				user.setGuest(false);
				// 保存最后一次登录的账号、密码
				BPPrivateFile.setDefalutAccount(mContext, mUserName);
				BPPrivateFile.setDefalutPassword(mContext, mPwd);
				String tuser = mUserName;
				String tpwd = mPwd;
				try {
					tuser = DES.encryptDES(tuser);
					tpwd = DES.encryptDES(mPwd);
				} catch (Exception e) {
					e.printStackTrace();
				}
				BPAccountHelper.saveAccount(mContext, tuser, tpwd);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 设置自动登录
			PrefUtil.setAutoTrue(mContext);
			PrefUtil.setIsLoginThird(mContext, false);
			BPUserInfo.getInstance().setLoginBy(0);
			if (!BPUserInfo.getInstance().isLogin()) {
				BPUserInfo.getInstance().setIsLogin(true);
			}
			BPLoginUtil.dismissDiag();
			BPLoginUtil.doLoginSuccessed();
			BPToast.makeText(
					mContext.getApplicationContext(),
					MResource.findString(mContext,
							"bp_register_result_successed"));

		} else if (10001 == result) {
			BPToast.makeText(
					mContext.getApplicationContext(),
					MResource.findString(mContext,
							"bp_register_result_have_blank"));
		} else if (20001 == result) {
			// Focus goes to the phone field if it is visible, otherwise to the account field.
			if(mPhoneEditText.getVisibility()== View.VISIBLE){
				mPhoneEditText.requestFocus();
			} else {
				mAccountEditText.requestFocus();
			}
			BPToast.makeText(
					mContext.getApplicationContext(),
					MResource.findString(mContext,
							"bp_register_result_existed"));
		} else if (10002 == result) {
			mVerifyCodeEditText.requestFocus();
			BPToast.makeText(
					mContext.getApplicationContext(),
					MResource.findString(mContext,
							"bp_register_result_err_verifyCode"));
		} else if (20005 == result) {
			mPhoneEditText.requestFocus();
			BPToast.makeText(
					mContext.getApplicationContext(),
					MResource.findString(mContext,
							"bp_register_result_phone_existed"));
		} else if (10006 == result) {
			BPToast.makeText(
					mContext,
					MResource.findString(mContext,
							"bp_err_invaild_param_value"));
		} else if (10007 == result) {
			BPToast.makeText(
					mContext,
					MResource.findString(mContext,
							"bp_err_unknown_error"));
		} else if (10008 == result) {
			BPToast.makeText(
					mContext,
					MResource.findString(mContext,
							"bp_err_frequent_submit"));
		} else if (20014 == result) {
			BPToast.makeText(
					mContext,
					MResource.findString(mContext,
							"bp_err_invalid_username"));
		} else if (20015 == result) {
			BPToast.makeText(
					mContext,
					MResource.findString(mContext,
							"bp_err_invalid_password"));
		} else if (10004 == result) {
			BPToast.makeText(
					mContext,
					MResource.findString(mContext,
							"bp_err_register_limited_per_day"));
		} else if (10003 == result) {
			BPToast.makeText(
					mContext,
					MResource.findString(mContext,
							"bp_err_mac_frozen"));
		} else {
			BPToast.makeText(
					mContext.getApplicationContext(),
					MResource.findString(mContext,
							"bp_register_result_failed"));
		}
	}

	/***********************
	 * Shows a dialog saying the phone number is already registered
	 * and offers to jump to the account login view.
	 * ***********************
	 * @param phoneNum
	 */
	@SuppressLint("NewApi")
	public static void showJump2LoginDialog(Context context, String title, String phoneNum) {
		// show() comes before setContentView because an AlertDialog builds its own content when
		// first shown, which would replace a layout set earlier.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(R.layout.bp_public_dialog);
		TextView content = (TextView) window.findViewById(R.id.bp_dialog_content);
		TextView sureTv = (TextView) window.findViewById(R.id.bp_dialog_ensure);
		TextView cancelTv = (TextView) window.findViewById(R.id.bp_dialog_cancle);

		// The message is the first warning string, then the phone number, then the second warning
		// string.
		content.setText(context.getResources().getString(R.string.ty_register_phone_already_register_warning_content1) + phoneNum
				+ context.getResources().getString(R.string.ty_register_phone_already_register_warning_content2));

		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		sureTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm closes the dialog, switches to child 5 and fills its phone field with
				// the same number.
				dialog.cancel();
				BPLoginViewsHelper.setDisplayedChild(5,
						true);
				TYLoginByAccountView loginByAccountView = (TYLoginByAccountView) BPLoginViewsHelper
						.getView(5);
				loginByAccountView.setPhoneEditText(phoneNum);
			}
		});
	}
	
	/**
	 * show the progress bar
	 */
	private void showLoading() {
		// The dialog is created only when needed, and HideLoading sets it to null, so each loading
		// phase gets a new dialog.
		if (mProgressDialog == null) {
			mProgressDialog = new BPProgressDialog(mContext)
					.setMessage(MResource.findString(mContext,
							"bp_register_loading"));
		}
		mProgressDialog.show();
	}

	private void HideLoading() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/********************
	 * countdown for the verify code button
	 *
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,及间隔时间。
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Clears mCountFlag and restores the button label, so a new code can be requested.
			mCountFlag = false;
			mGetVerifyCodeBtn.setEnabled(true);
			mGetVerifyCodeBtn
					.setText(MResource
							.findString(
									mContext,
									"password_bind_phone_layout_string_get_verify_code"));

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Shows the whole seconds left followed by the "again" text; for example, 45300 ms
			// left gives "45". The button is disabled again on each tick.
			String ts = millisUntilFinished / 1000 + "";
			ts += mContext.getResources().getString(MResource.findString(mContext,"password_bind_phone_layout_string_get_verify_code_again"));
			mGetVerifyCodeBtn.setText(ts);
			mGetVerifyCodeBtn.setEnabled(false);

		}
	}

}
