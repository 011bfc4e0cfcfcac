/*
 * Binds a phone number to the signed-in user in two steps: request an SMS verification code, then
 * submit the phone number with the code the user typed. Button handlers check the input on the UI
 * thread and post messages to mHandler. mHandler fills the shared params map and calls requestHttp
 * or bindPhone, each of which copies the map and sends it from a worker thread. The worker posts
 * the JSON reply back to mHandler as BIND_REQUEST_CALLBACK. A 90-second TimeCount, gated by
 * mCountFlag, throttles code requests, and the country popup sets countryIndex, which chooses the
 * dial prefix shown and the locale sent with the request.
 */
package com.bp.sdkplatform.view;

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
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.TYAccManagerUtil;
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
 * Account-manager page for binding a phone number. It first requests a verification code for the
 * number, then submits the number and code. Each request sends a copy of params, and both responses
 * arrive as BIND_REQUEST_CALLBACK.
 */
public class TYAccManagerBindPhoneView extends RelativeLayout
{
    /**
     * Message.what values for mHandler: the button handlers post SEND_VERIFY_CODE and
     * CLICK_OK_BTN, and the worker threads post BIND_REQUEST_CALLBACK.
     */
    private static final int SEND_VERIFY_CODE    = 0;
    private static final int BIND_REQUEST_CALLBACK = 1;
    private static final int CLICK_OK_BTN = 2;
    private static final int CLICK_OK_BTN_PWD = 3;

    private static final String TAG = "TYAccManagerBindPhoneView";    
    private Context                mContext;
    private RelativeLayout         mView;
    private Button                 btn_getVerifyCode;
    private EditText               et_inputVerifyCode;
    private EditText               et_phone;
    private EditText               mCountryCodeEditText;
    private EditText               mPwdEditText;
    private ImageView              mback;
    /**
     * Request fields shared by mHandler's cases; cleared and refilled on the UI thread before each
     * request, then copied by requestHttp or bindPhone so a later clear cannot alter a request
     * already handed to a worker.
     */
    private Map<String, String>    params             = new HashMap<String, String>();  
    
    private RelativeLayout           mOkBtn;  
    /**
     * Index into allCountries of the chosen country; it starts at 0, so the first entry's code is
     * shown until the user picks another.
     */
    private int                    countryIndex  = 0;
    /**
     * True while the resend countdown runs; while set, the get-code button only shows a toast. It
     * is set on a successful code reply and cleared by TimeCount.onFinish and cleanUp.
     */
    private boolean         mCountFlag;
    /* 密码输入框中是否以密文显示明文 */
    private boolean                isHiden  = true;   // 默认为true
    /* 短信验证码90秒倒计时 */
    private TimeCount             time = null;
    
    /**
     * Captured when a button is clicked and read later by mHandler; after a successful bind it is
     * stored in BPUserInfo.
     */
    private String 				   phone;                                // 手机号
    private int 				   status;
    private String                 verifyCode; // 验证码
    private String				   password;
    private LinearLayout 	       mPhonell;
    
    private LinearLayout           mSetPwdLayout;  // 设置密码布局
    private ImageView              mShowPwdIv;  // 密码可见与否控件
    private TextView               mOkBtnWithPwd;
    private ImageView              iv_tringle = null; // 标识国家三角形
    /**
     * Locale string of the selected country, recomputed on each get-code click and sent as the
     * country field.
     */
    private String 				   country;                               // 国家（语言）编号
    private ArrayList<Country>     allCountries = new ArrayList<Country>();
    private boolean                isCountryDialogShown = false;

    public TYAccManagerBindPhoneView(Context context,AttributeSet attrs, int defStyle)
    {
        super(context,attrs, defStyle);
        mContext = context;
        init();
    }
    
    public TYAccManagerBindPhoneView(Context context,AttributeSet attrs)
    {
        super(context,attrs);
        mContext = context;
        init();
    }

    public TYAccManagerBindPhoneView(Context context)
    {
        super(context);
        mContext = context;
        init();
    }

    /**
     * Reloads allCountries and shows the dial prefix of the entry at countryIndex, e.g. code 44
     * gives "+44". With an empty list the triangle is made invisible, so the popup cannot be
     * opened and no index is read.
     */
    private void initCountryList() {
        allCountries.clear();
        allCountries.addAll(Country.getAll(mContext));
        if (allCountries != null && allCountries.size() >= 1) {
            int code = allCountries.get(countryIndex).code;
            mCountryCodeEditText.setText("+" + code);

        } else {
            iv_tringle.setVisibility(INVISIBLE);
        }

    }

    /**
     * Inflates the layout into this view and looks up widgets through MResource by name.
     * initCountryList runs only after iv_tringle and mCountryCodeEditText are found, because it
     * writes to both; the listeners are attached last.
     */
    private void init()
    {
        mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "ty_view_bind_phone"),this);

        mCountryCodeEditText = (EditText)findViewById(MResource.findViewId(mContext, "ed_ty_bindphone_country_code"));
        iv_tringle = (ImageView) findViewById(MResource.findViewId(mContext, "ty_bindphone_countries_iv_tringle"));
        mPhonell=(LinearLayout) findViewById(MResource.findViewId(mContext, "ll_ty_popwindow_layout_phone"));

        et_phone = (EditText) mView.findViewById(MResource.findViewId(mContext, "et_popwindow_phone_input"));
        // Puts the cursor in the phone field so the user can type at once.
        et_phone.setFocusable(true);
        et_phone.setFocusableInTouchMode(true);
        et_phone.requestFocus();
        et_phone.requestFocusFromTouch(); // 获取焦点 光标出现

        et_inputVerifyCode = (EditText) mView.findViewById(MResource.findViewId(mContext, "et_popwindow_verify_code_input"));
        btn_getVerifyCode = (Button) mView.findViewById(MResource.findViewId(mContext, "btn_popwindow_get_verify_code"));
        
        mSetPwdLayout = (LinearLayout) mView.findViewById(MResource.findViewId(mContext, "ll_ty_popwindow_ok_with_pwd_layout"));
        mPwdEditText = (EditText) mView.findViewById(MResource.findViewId(mContext, "et_bind_phone_pwd_input"));
        mShowPwdIv = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_ty_bindphone_pwd_show"));
        
        mOkBtn = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "btn_ty_popwindow_bind_phone_ok"));
        mOkBtnWithPwd = (TextView) mView.findViewById(MResource.findViewId(mContext, "btn_ty_popwindow_bind_phone_pwd_ok"));
        
        mback=(ImageView) findViewById(MResource.findViewId(mContext, "ty_iv_left_btn"));
        /* 初始化国家列表信息 */
        initCountryList();


        // Opens the country popup, which is populated from allCountries.
        iv_tringle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tringleClick();
            }
        });

        /* 获取验证码按钮 */
        btn_getVerifyCode.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Clicks while the countdown runs are refused with a toast, so at most one code is
                // requested per 90-second window.
                if (!mCountFlag) {
                    // The locale of the selected country is sent as "country", or "" when the
                    // country list is empty.
                    country = allCountries.isEmpty() ? "" : allCountries.get(countryIndex).locale;
                    Log.d("Joe", "Country locale: " + country);

                    /* 获取号码 */
                    phone = et_phone.getText().toString().trim();
                    // Checks run in order: empty, then format via BPCommonUtil.VerifyPhone, then
                    // equality with the phone already stored for the user; the first failure
                    // focuses the field and shows a toast.
                    if ("".equals(phone)) {
                        /* 手机号为空，则toast提示用户输入手机号 */
                        et_phone.requestFocus();
                        BPToast.makeText(mContext,MResource.findString(mContext, "bp_password_bind_phone_input"));
                    } else if (!BPCommonUtil.VerifyPhone(phone)) {
                        /* 输入的手机号码格式有误，请检查后重新输入 */
                        et_phone.requestFocus();
                        BPToast.makeText(mContext,MResource.findString(mContext, "bp_password_bind_phone_wrong_phone_number"));
                    } else if (phone.equals(BPUserInfo.getInstance().getPhone())) {
                        et_phone.requestFocus();
                        BPToast.makeText(mContext,MResource.findString(mContext, "bp_password_bind_phone_been_bind"));
                    } else {
                        // The request is built in mHandler, which checks the format again before
                        // sending.
                        mHandler.sendEmptyMessage(SEND_VERIFY_CODE);
                    }
                } else {
                    BPToast.makeText(mContext,MResource.findString(mContext, "password_bind_phone_layout_click_frequent"));
                }
            }
        });

        /* 确认绑定手机按钮 */
        mOkBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clickToBindPhone();
            }
        });

        /* 显示密码 iv */
        mShowPwdIv.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// isHiden holds the current state: when masked, the password is shown in plain
				// text and the icon switches, and the reverse when it is already visible.
				if (isHiden)
				{
					mShowPwdIv.setImageResource(R.drawable.register_pwd_show);
					mPwdEditText
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				}
				else
				{
					mShowPwdIv.setImageResource(R.drawable.register_pwd_not_show);
					mPwdEditText
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
				// Flipped after the switch so the next click undoes it.
				isHiden = !isHiden;
				mPwdEditText.postInvalidate();
				// Puts the cursor back at the end of the password text after the switch.
				CharSequence charSequence = mPwdEditText.getText();
				if (charSequence instanceof Spannable)
				{
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			}
		});
		
		/* 返回上一页 */
		mback.setOnClickListener( new OnClickListener()
        {
            public void onClick(View view)
            {
            	// Hides the soft keyboard before returning to the previous page.
            	hideKeyBorad();
            	TYAccManagerViewsHelper.showPrevious();
            }
        });

        // Country picks made in the shared TYCountryListView popup reach this view through
        // itemClickListener.
        TYCountryListView.getInstance().setItemClickListener(itemClickListener);
    }
    /**
     * countries国家选择弹框
     */
    private void tringleClick() {
        // Turns the triangle to point the other way while the popup is open; the dismiss callback
        // calls rotationEnd to turn it back.
        rotationBegin();
        System.out.println("11111111");
        TYCountryListView.getInstance().showWindow(mContext, allCountries, mPhonell, new TYCountryListView.OnPopWindowDismissClick() {//allCountries显示所有国家
            @Override
            public void callback() {
                System.out.println("222222");
                rotationEnd();
            }
        });
    }

    /**
     * Rotates the triangle 0 to 180 degrees about its own centre over 400 ms; setFillAfter keeps
     * it at 180 once the animation ends, so rotationEnd starts from the same angle.
     */
    private void rotationBegin() {
        Animation animation = new RotateAnimation(
                0.0f,
                180.0f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(400);// 设置动画持续时间
        animation.setFillAfter(true);
        iv_tringle.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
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
     * Reverse of rotationBegin (180 back to 0), run when the country popup is dismissed; it also
     * clears isCountryDialogShown.
     */
    public void rotationEnd() {
        Animation animation = new RotateAnimation(
                180.0f,
                0.0f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(400);// 设置动画持续时间
        animation.setFillAfter(true);
        iv_tringle.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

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
    
    /* 点击确认绑定手机的按钮响应 */
    private void clickToBindPhone()
    {
    	// All three fields are read, but only phone and code are checked here, and only for
    	// emptiness; the phone format is not rechecked before binding.
    	phone = et_phone.getText().toString().trim();
        verifyCode = et_inputVerifyCode.getText().toString().trim();
        password = mPwdEditText.getText().toString().trim();

    	if ("".equals(phone))
    	{
    		et_phone.requestFocus();
    		BPToast.makeText(mContext,MResource.findString(mContext, "bp_password_bind_phone_input"));
    	}
    	else if ("".equals(verifyCode))
        {
            et_inputVerifyCode.requestFocus();
            BPToast.makeText(mContext,MResource.findString(mContext, "password_bind_phone_layout_string_verify_code"));
        }
    	else
    	{
    		// Posting CLICK_OK_BTN makes mHandler reset the countdown, show the loading dialog and
    		// send the bind request.
    		mHandler.sendEmptyMessage(CLICK_OK_BTN);
    	}
    }


    /**
     * Clears the phone field, then after 600 ms toggles the soft keyboard from a Timer thread; the
     * task cancels its own Timer so the Timer thread stops after this single run.
     */
    public void showKeyBoard()
    {
    	et_phone.setText("");
    	final Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				timer.cancel();
				InputMethodManager inputManager = 
						(InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);	
			}
		}, 600);
    }
    
    /**
     * Hides the keyboard using this view's window token, so it works whichever child has focus.
     */
    private void hideKeyBorad()
    {
    	 InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
         imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
    }
   
    
    /* 恢复数据 */
    private void cleanUp()
    {
        // Stops and drops any running countdown, re-enables code requests and empties the code
        // field. It runs before each bind request and after a successful bind.
        if (time != null)
        {
            time.cancel();
            time = null;
        }
        mCountFlag = false;
        et_inputVerifyCode.setText("");
        btn_getVerifyCode.setEnabled(true);
        btn_getVerifyCode.setText(MResource.findString(mContext, "password_bind_phone_layout_string_get_verify_code"));
    }

    
    
    /* 选择国家后更新国家区号 */
    private TYCountryListView.onItemClickListener itemClickListener = new TYCountryListView.onItemClickListener()
    {
        @Override
        public void itemClick(int position)
        {
            // Stored so the next get-code click sends the chosen country's locale, and the prefix
            // field is updated immediately.
            countryIndex = position;
            Log.d("Joe", "Click Country Index: " + countryIndex);

            mCountryCodeEditText.setText("+" + allCountries.get(position).code);
        }
    };
    
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread even for messages sent by
     * worker threads; the workers post replies here instead of touching widgets themselves.
     */
    Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case CLICK_OK_BTN:
                	// verifyCode was copied into a field at click time, so clearing the code field
                	// in cleanUp does not change what is sent; the countdown is also stopped, so a
                	// new code can be requested right away.
                	cleanUp();
                	showLoading(mContext);
                    params.clear();
                    params.put("action","user");
                    params.put("operation","bindingPhone");
                    params.put("phone", phone);
                    params.put("uid", BPUserInfo.getInstance().getUid());
                    params.put("token", BPUserInfo.getInstance().getToken());
                    params.put("vcode", verifyCode);
                    bindPhone();
                	break;
                case SEND_VERIFY_CODE:
                	// Rechecks the format before building the send-code request; a failure shows a
                	// toast and nothing is sent.
                	if (BPCommonUtil.VerifyPhone(phone))
                	{
                        params.clear();
                        params.put("action", "user");
                        params.put("operation", "sendVcode");
                        params.put("uid", BPUserInfo.getInstance().getUid());
                        params.put("type", "2");
                        params.put("phone", phone);
                        // The version field depends only on the locale: "CN" sends "1", any other
                        // value, e.g. "US", sends "2".
                        if ("CN".equals(country)) {
                            params.put("version", "1");
                        } else {
                            params.put("version", "2");
                        }
                        params.put("country", country);
                        params.put("lang", "" + BPCommonUtil.getSystemLanguage(mContext));
                        requestHttp();
                    }
                    else
                    {
                        // 手机号格式不正确
                        BPToast.makeText(mContext,MResource.findString(mContext, "bp_password_bind_phone_wrong_phone_number"));
                    }
                    break;
                case BIND_REQUEST_CALLBACK:
                	// resultcode stays -1 when the body is not JSON or has no integer "result". In
                	// a code reply, -1 matches no branch and shows nothing; in a bind reply it
                	// falls through to the generic failure toast.
                	String ret = msg.obj.toString();
                	int resultcode = -1;
        			try {
        				JSONObject jsonObj = new JSONObject(ret);
        				resultcode = jsonObj.getInt("result");
        			} catch (JSONException e) {
        				e.printStackTrace();
        			}
                	
                	// The response does not say which request it answers, so the code request's
                	// thread marks its reply with arg1 = 1.
                	if (msg.arg1 == 1)
                	{
                        // Success starts a 90 000 ms countdown that ticks each second, unless one
                        // is already running, and moves focus to the code field. Each listed
                        // nonzero code shows its own toast; any code not listed shows nothing.
                        if (resultcode == 0)
                        {
                            if (!mCountFlag)
                            {
                                mCountFlag = true;
                                time = null;
                                time = new TimeCount(90000, 1000);
                                time.start();
                            }
                            et_inputVerifyCode.requestFocus();
                            BPToast.makeText(mContext,MResource.findString(mContext, "password_bind_phone_layout_click_frequent"));
                        }
                        else if (10001 == resultcode)
                        {
                            // 请求参数空
                            BPToast.makeText(mContext,MResource.findString(mContext, "bp_err_param_can_not_empty"));
                        }
                        else if (10004 == resultcode)
                        {
                            // 网络接口异常
                            BPToast.makeText(mContext,MResource.findString(mContext, "bp_find_pwd_network_error"));
                        }
                        else if (20007 == resultcode)
                        {
                            // 手机号无效
                            et_phone.requestFocus();
                            BPToast.makeText(mContext,MResource.findString(mContext, "bp_password_bind_phone_wrong_phone_number"));
                        }
                        else if (20005 == resultcode)
                        {
                            // 手机号已被绑定
                            et_phone.requestFocus();
                            BPToast.makeText(mContext,MResource.findString(mContext, "bp_password_bind_phone_been_bind"));
                        }
                        else if(10008 == resultcode)
                        {
                            BPToast.makeText(mContext,MResource.findString(mContext, "bp_err_frequent_submit"));
                        }
                        else if (20016 == resultcode)
                        {
                            BPToast.makeText(mContext,MResource.findString(mContext, "bp_err_invalid_phone"));
                        }
                        else if (20010 == resultcode)
                        {
                            BPToast.makeText(mContext,MResource.findString(mContext, "bp_err_user_frozen"));
                        }
                        else if (10003 == resultcode)
                        {
                            // 设备被冻结
                            BPToast.makeText(mContext,MResource.findString(mContext, "bp_err_mac_frozen"));
                        }
                	}
                	else   // 绑定手机
                	{
                		// Closes the account dialog and resets the view helper, then stores the
                		// new phone locally so a later code request for the same number is
                		// rejected by the check in the get-code handler.
                		if (resultcode == 0)  // 绑定成功
                		{
                			TYAccManagerUtil.dismissAccDialog();
                			TYAccManagerViewsHelper.cleanUp();
                			BPToast.makeText(mContext,MResource.findString(mContext, "bp_password_bind_phone_success"));
                			BPUserInfo.getInstance().setPhone(phone); 
                			cleanUp();
                			
                		}
                    	else if (10002 == resultcode)
                    	{
                    		BPToast.makeText(mContext,MResource.findString(mContext, "bp_password_bind_phone_verify_code_error"));
                    	}
                    	else 
                    	{
                    		BPToast.makeText(mContext,MResource.findString(mContext, "bp_password_bind_phone_failed"));
                    	}
                		
                	}                
                    break;
                default:
                    break;
            }
        };
    };
    
    /**
     * Countdown for the get-code button; CountDownTimer delivers onTick and onFinish on the thread
     * that created it, which is the UI thread here since mHandler creates it.
     */
    class TimeCount extends CountDownTimer
    {
        public TimeCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish()
        {/** 倒计时完成 */
            // Allows a new code request once the 90 seconds are over.
            mCountFlag = false;
            btn_getVerifyCode.setText(MResource.findString(mContext, "password_bind_phone_layout_string_get_verify_code"));
        }

        @Override
        public void onTick(long millisUntilFinished)
        {/** 计时过程 */
            // Whole seconds left, rounded down: 89 999 ms remaining gives "89" followed by the
            // localized resend text.
            String ts = (millisUntilFinished / 1000) + "";
            ts += mContext.getResources().getString(MResource.findString(mContext, "password_bind_phone_layout_string_get_verify_code_again"));
            btn_getVerifyCode.setText(ts);
        }
    }
    
    /******************************** 网络请求相关 *******************************/
    /* 网络请求数据*/
    private void requestHttp() 
    {
    	/* 检查网络是否可用 */
        if (!HttpUtil.checkNetWorkStatus(mContext))   // 不可用
        {
            // With no network, nothing is sent and no callback message is posted; the toast and
            // hideLoading are the only effects.
            BPToast.makeText(mContext.getApplicationContext(),MResource.findString(mContext, "bp_public_net_unuse"));
            hideLoading();
        }
        else
        {
        	// Snapshot of params for the worker, so the UI thread may clear and refill the shared
        	// map for the next request.
        	final Map<String, String> params = new HashMap<String, String>(this.params);
        	new Thread()
        	{
        		public void run() 
        		{
        			// Gives this worker thread its own Looper, so code that needs one on the
        			// current thread can run here. It is quit once the request is done, so the
        			// thread ends.
        			Looper.prepare();
        			try 
        			{
        				HttpURLConnection conn = (HttpURLConnection) 
        						HttpUtil.sendPostRequestMixed(BPConstant.BP_PATH_SEND_CODE, params, null);
        				String ret = HttpUtil.read2String(conn.getInputStream()).toString();
        				// The whole response body is passed as msg.obj, and mHandler parses it on
        				// the UI thread.
        				mHandler.obtainMessage(BIND_REQUEST_CALLBACK, 1, 0, ret).sendToTarget();
        				hideLoading();
        			} 
        			catch (Exception e) 
        			{
        				try 
        				{
        					e.printStackTrace();
        					hideLoading();
						}
        				catch (Exception e1) 
						{
							e1.printStackTrace();
							hideLoading();
						}
        				// Any failure while sending or reading posts no message to mHandler, so
        				// neither reply branch runs; the user sees only this toast.
        				BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_network_error"));
        			}
        			Looper.myLooper().quit();
        			Looper.loop();
        		}
        	}.start();
        }
    }    
    
    /* 网络绑定手机 */
    private void bindPhone()
    {
    	/* 检查网络是否可用 */
        if (!HttpUtil.checkNetWorkStatus(mContext))   // 不可用
        {
            BPToast.makeText(mContext.getApplicationContext(),MResource.findString(mContext, "bp_public_net_unuse"));
            hideLoading();
        }
        else
        {
        	// Snapshot of params for the bind worker, taken for the same reason as in requestHttp.
        	final Map<String, String> params = new HashMap<String, String>(this.params);
        	new Thread()
            {
                public void run()
                {
                    Looper.prepare();
                    try
                    {
                        HttpURLConnection conn = (HttpURLConnection)
                                HttpUtil.sendPostRequestMixed(BPConstant.BP_PATH_BINDPHONE, params, null);
                        String ret = HttpUtil.read2String(conn.getInputStream()).toString();
                        com.bp.sdkplatform.util.Log.d("sam", "ret = "+ ret);
                        // No arg1 is given, so it is 0 and mHandler handles the body as a bind
                        // reply, not a code reply.
                        mHandler.obtainMessage(BIND_REQUEST_CALLBACK, ret).sendToTarget();
                        hideLoading();
                    }
                    catch (Exception e)
                    {
                        try
                        {
                            e.printStackTrace();
                            hideLoading();
                        }
                        catch (Exception e1)
                        {
                            e1.printStackTrace();
                            hideLoading();
                        }
                        BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_network_error"));
                    }
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }.start();
        }
    }

    /**
     * Created lazily by showLoading and set back to null by hideLoading, so each show after a hide
     * builds a fresh dialog.
     */
    private BPProgressDialog mLoginDiag = null;
    /**
     * 显示等待
     */
    private void showLoading(Context ctx)
    {
        // Reuses a dialog that is still held, so repeated calls without a hide do not create a
        // second one.
        if (mLoginDiag == null)
        {
            mLoginDiag = new BPProgressDialog(ctx);
        }
        mLoginDiag.show();
    }

    /**
     * 隐藏等待
     */
    private void hideLoading()
    {
        // Safe to call repeatedly or with no dialog shown; the null check makes extra calls do
        // nothing.
        if (mLoginDiag != null)
        {
            mLoginDiag.dismiss();
            mLoginDiag = null;
        }
    }
}
