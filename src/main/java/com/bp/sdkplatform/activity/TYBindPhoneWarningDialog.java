/*
 * Shows a dialog where the user enters a phone number, requests a verify code for it and binds the
 * number to the current account; a guest account (status 2) also enters a password and is turned
 * into a normal account. Click listeners check the input and post what-codes to mHandler, which
 * runs on the main looper, fills the shared params map and starts requestHttp or bindPhone, or
 * calls BPHttpAction.gusetTONormal for guests. Worker threads hand the server JSON back to
 * mHandler, whose branches show toasts, start the TimeCount countdown that blocks repeat code
 * requests, or update BPUserInfo and the stored account. Picking a country in the popup sets
 * countryIndex, whose locale goes out with the next verify code request.
 */
package com.bp.sdkplatform.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog for binding a phone number with a verify code
 * 
 */
public class TYBindPhoneWarningDialog extends Dialog {
    /**
     * What-codes for mHandler: the click listeners post SEND_VERIFY_CODE and CLICK_OK_BTN, and the
     * worker threads in requestHttp and bindPhone post BIND_REQUEST_CALLBACK with the response
     * text in msg.obj.
     */
    private static final int SEND_VERIFY_CODE = 0;
    private static final int BIND_REQUEST_CALLBACK = 1;
    private static final int CLICK_OK_BTN = 2;
    private static final int CLICK_OK_BTN_PWD = 3;

    private Context mContext;
    private static final String TAG = "TYBindPhoneWarningDialog";
    private Button btn_getVerifyCode;
    private EditText et_phone;
    private EditText et_inputVerifyCode;
    private String phone;
    private EditText mCountryCodeEditText;
    private ImageView mShowPwdIv;
    private RelativeLayout mOkBtn;
    private TextView mOkBtnWithPwd;
    /**
     * Shared request parameters, cleared and refilled on the main thread before each request;
     * requestHttp and bindPhone copy it before their threads start, so a later refill cannot
     * change a request already in flight.
     */
    private Map<String, String> params = new HashMap<String, String>();
    /**
     * Index into allCountries, 0 (the first entry) until the country popup reports a click; read
     * when the get-code button is pressed to choose the locale.
     */
    private int countryIndex = 0;
    private boolean isHiden = true;
    /**
     * Running countdown, or null when none; cleanUp cancels it and drops the reference.
     */
    private TimeCount time = null;
    /**
     * True from a successful verify code reply until the countdown finishes or cleanUp runs; while
     * true the get-code button only shows the too-frequent toast.
     */
    private boolean mCountFlag;
    private LinearLayout mSetPwdLayout ;
    private EditText mPwdEditText;
    private ImageView mback;
    private String password;
    /**
     * User status copied from BPUserInfo in onCreate; 2 selects the password layout and the guest
     * conversion path in CLICK_OK_BTN.
     */
    private int status;
    private String verifyCode;
    private LinearLayout mPhonell;
    private ImageView iv_tringle  = null;
    private String country;// country str
    /**
     * Country list loaded by initCountryList and handed to the popup; countryIndex and the popup
     * position both index into it.
     */
    private ArrayList<Country> allCountries = new ArrayList<Country>();
    private boolean isCountryDialogShown = false;

    /**
     * The stored context is used for every resource lookup, toast and system service call in this
     * dialog.
     */
    public TYBindPhoneWarningDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public TYBindPhoneWarningDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    /**
     * Reloads allCountries and shows the code of the entry at countryIndex as "+code", e.g. a code
     * of 86 shows "+86"; when the list is empty the dropdown arrow is hidden so the popup cannot
     * be opened, and the code field stays as laid out.
     */
    private void initCountryList(){
        allCountries.clear();
        allCountries.addAll(Country.getAll(mContext));
        if (allCountries != null && allCountries.size() >= 1) {
            int code = allCountries.get(countryIndex).code;
            mCountryCodeEditText.setText("+" + code);
        } else {
            iv_tringle.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.findLayout(mContext,
                "ty_view_bind_phone"));
        // Read once here, so a status change made while the dialog is open does not switch its
        // layout or bind path.
        status = BPUserInfo.getInstance().getStatus();
        
        mCountryCodeEditText=(EditText)findViewById(MResource.findViewId(mContext, "ed_ty_bindphone_country_code"));
        iv_tringle = (ImageView) findViewById(MResource.findViewId(mContext, "ty_bindphone_countries_iv_tringle"));
        mPhonell = (LinearLayout) findViewById(MResource.findViewId(mContext, "ll_ty_popwindow_layout_phone"));
        et_phone = (EditText)findViewById(MResource.findViewId(mContext, "et_popwindow_phone_input"));
        et_phone.setFocusable(true);
        et_phone.setFocusableInTouchMode(true);
        // Gives the phone field focus first, so typing starts with the number.
        et_phone.requestFocus();
        et_phone.requestFocusFromTouch();
        et_inputVerifyCode = (EditText)findViewById(MResource.findViewId(mContext, "et_popwindow_verify_code_input"));
        btn_getVerifyCode = (Button)findViewById(MResource.findViewId(mContext, "btn_popwindow_get_verify_code"));
        mSetPwdLayout = (LinearLayout)findViewById(MResource.findViewId(mContext, "ll_ty_popwindow_ok_with_pwd_layout"));
        mPwdEditText  = (EditText)findViewById(MResource.findViewId(mContext, "et_bind_phone_pwd_input"));
        mShowPwdIv = (ImageView)findViewById(MResource.findViewId(mContext, "iv_ty_bindphone_pwd_show"));
        mOkBtn = (RelativeLayout)findViewById(MResource.findViewId(mContext, "btn_ty_popwindow_bind_phone_ok"));
        mOkBtnWithPwd = (TextView)findViewById(MResource.findViewId(mContext, "btn_ty_popwindow_bind_phone_pwd_ok"));
        
        // Must run after the lookups above, because it writes mCountryCodeEditText and may hide
        // iv_tringle.
        initCountryList();
        // 游客须设置密码：显示带密码的确认区
        if (2 == status) {
            mSetPwdLayout.setVisibility(View.VISIBLE);
            mOkBtn.setVisibility(View.GONE);
        }
        
        iv_tringle.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                tringleClick();
            }
        });
        
     mback = (ImageView) findViewById(MResource.findViewId(mContext, "ty_iv_left_btn"));
        
        // Checks run in order: a running countdown wins first, then an empty number, a number
        // VerifyPhone rejects, and a number equal to the one already bound; only when all pass is
        // SEND_VERIFY_CODE posted.
        btn_getVerifyCode.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (!mCountFlag) {
                    // The locale is taken at click time, so a country picked after this click only
                    // applies to the next request.
                    country = allCountries.get(countryIndex).locale;
                    Log.d("Pat", "Country locale: " + country);
                    phone = et_phone.getText().toString().trim();
                    if ("".equals(phone)) {
                        et_phone.requestFocus();
                        BPToast.makeText(mContext,
                                MResource.findString(mContext,
                                "bp_password_bind_phone_input"));
                    } else if (!BPCommonUtil.VerifyPhone(phone)) {
                        et_phone.requestFocus();
                        BPToast.makeText(mContext,
                                MResource.findString(mContext,
                                "bp_password_bind_phone_wrong_phone_number"));
                    }  else if (phone.equals(BPUserInfo.getInstance()
                            .getPhone())) {
                        et_phone.requestFocus();
                        BPToast.makeText(mContext,
                                MResource.findString(mContext,
                                "bp_password_bind_phone_been_bind"));
                    } else {
                        // Posting rather than calling directly keeps the request building in
                        // mHandler, where the phone format is checked again before requestHttp
                        // starts.
                        mHandler.sendEmptyMessage(SEND_VERIFY_CODE);
                    }
                } else {
                    BPToast.makeText(mContext,
                            MResource.findString(mContext,
                            "password_bind_phone_layout_click_frequent"));
                }
            }
        });
        // Both OK views run the same check; which one is visible depends on status, and mHandler
        // later picks the guest or normal path from status again.
        mOkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickToBindPhone();
            }
        });
        mOkBtnWithPwd.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                clickToBindPhone();
            }
        });
        mShowPwdIv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // isHiden starts true, so the first click switches to plain text and the open-eye
                // icon, and the next click masks the text again.
                if (isHiden) {
                    mShowPwdIv.setImageResource(R.drawable.register_pwd_show);
                    mPwdEditText
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                } else {
                    mShowPwdIv
                            .setImageResource(R.drawable.register_pwd_not_show);
                    mPwdEditText
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                }
                // toggle visibility state
                isHiden = !isHiden;

                // keep the cursor at the end of the password text
                mPwdEditText.postInvalidate();
                // Only Spannable text can hold a selection, so the cursor is moved only when the
                // field returns one.
                CharSequence charSequence = mPwdEditText.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });
        // The back arrow closes the dialog the same way onBackPressed does, through
        // BPLoginUtil.dismissBindPhoneDialog.
        mback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BPLoginUtil.dismissBindPhoneDialog();
            }
        });
        // The popup is reached through getInstance, and this listener is registered on it once per
        // onCreate, so country clicks land in itemClickListener of this dialog.
        TYCountryListView.getInstance()
                .setItemClickListener(itemClickListener);
    }
    /**
     * Turns the arrow to point up and opens the country popup anchored on the phone row; the
     * dismiss callback turns the arrow back through rotationEnd.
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
     * Rotates the arrow 0 to 180 degrees about its own center in 400 ms; setFillAfter keeps it at
     * 180 after the animation instead of snapping back.
     */
    private void rotationBegin() {
        Animation anim = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF ,0.5f,
                Animation.RELATIVE_TO_SELF ,0.5f);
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
    
    /**
     * Reverse of rotationBegin, 180 back to 0 degrees, run when the country popup is dismissed; it
     * also clears isCountryDialogShown.
     */
    public void rotationEnd() {
        Animation anim = new RotateAnimation(180f, 00f, Animation.RELATIVE_TO_SELF ,0.5f,
                Animation.RELATIVE_TO_SELF ,0.5f);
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
     * Captures phone, code and password into fields before posting CLICK_OK_BTN, because that
     * handler branch clears the code field and then sends the captured values. The password is not
     * checked here; the guest branch checks it with BPCommonUtil.checkPwd.
     */
    private void clickToBindPhone() {
        phone = et_phone.getText().toString().trim();
        verifyCode = et_inputVerifyCode.getText().toString().trim();
        password = mPwdEditText.getText().toString().trim();
        if ("".equals(phone)) {
            et_phone.requestFocus();
            BPToast.makeText(mContext,
                    MResource.findString(mContext,
                    "bp_password_bind_phone_input"));
        } else if ("".equals(verifyCode)) {
            et_inputVerifyCode.requestFocus();
            BPToast.makeText(
                    mContext,
                    MResource.findString(
                    mContext,
                    "password_bind_phone_layout_string_verify_code"));
        } else {
            mHandler.sendEmptyMessage(CLICK_OK_BTN);
        }
    }

    // display keyboard for editing phone number
    public void showKeyBoard() {
        // Clears the number, then after 600 ms toggles the soft keyboard from the Timer thread;
        // timer.cancel ends that Timer after its single run.
        et_phone.setText("");
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 600);
    }

    /**
     * Bound to the main looper, so every branch runs on the UI thread even when the message comes
     * from a worker thread; this is why the workers pass results here instead of touching views.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_VERIFY_CODE:
                    // Repeats the format check because this branch trusts only the phone field,
                    // which the click handler set just before posting.
                    if (BPCommonUtil.VerifyPhone(phone)) {
                        params.clear();
                        params.put("action", "user");
                        params.put("operation", "sendVcode");
                        params.put("uid", BPUserInfo.getInstance().getUid());
                        params.put("type", "2");
                        params.put("phone", phone);
                        params.put("lang", "" + BPCommonUtil.getSystemLanguage(mContext));
                        // The version value depends only on whether the selected locale is "CN":
                        // "CN" sends "1", any other locale, including a null one, sends "2".
                        if ("CN".equals(country)) {
                            params.put("version", "1");
                        } else {
                            params.put("version", "2");
                        }
                        params.put("country", country);
                        requestHttp();
                    } else {
                        BPToast.makeText(
                                mContext,
                                MResource.findString(
                                        mContext,
                                        "bp_password_bind_phone_wrong_phone_number"));
                    }
                break;
                // Shared by both worker threads; msg.arg1 tells them apart, 1 from requestHttp
                // (verify code reply) and 0 from bindPhone (bind reply).
                case BIND_REQUEST_CALLBACK:
                    hideLoading();
                    String ret = msg.obj.toString();
                    // Stays -1 when the body is not JSON or has no integer "result"; the code
                    // request branch then shows nothing, while the bind branch falls through to
                    // the failed toast.
                    int resultcode = -1;
                    try {
                        resultcode = new JSONObject(ret).getInt("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (msg.arg1 == 1) {// 1: 验证码请求的回复
                        if (resultcode == 0) {
                            // The guard stops a second success reply from starting a second
                            // countdown over the first.
                            if (!mCountFlag) {
                                mCountFlag = true;
                                time = null;
                                // 90000 ms total with a tick every 1000 ms, so the button counts
                                // down for 90 seconds before TimeCount.onFinish clears mCountFlag.
                                time = new TimeCount(90000, 1000);
                                time.start();
                            }
                            et_inputVerifyCode.requestFocus();
                            BPToast.makeText(
                                    mContext,
                                    MResource.findString(
                                            mContext,
                                            "password_bind_phone_layout_click_frequent"));
                        } else if (10001 == resultcode) {// 参数不完整
                            BPToast.makeText(
                                    mContext,
                                    MResource.findString(
                                            mContext,
                                            "bp_err_param_can_not_empty"));
                        } else if (10004 == resultcode) {
                            BPToast.makeText(
                                    mContext,
                                    MResource.findString(mContext,
                                            "bp_find_pwd_network_error"));
                        } else if (20007 == resultcode) {// 手机号码错误
                            et_phone.requestFocus();
                            BPToast.makeText(
                                    mContext,
                                    MResource.findString(
                                            mContext,
                                            "bp_password_bind_phone_wrong_phone_number"));
                        } else if (20005 == resultcode) {// 手机已绑定
                            et_phone.requestFocus();
                            BPToast.makeText(
                                    mContext,
                                    MResource.findString(
                                            mContext,
                                            "bp_password_bind_phone_been_bind"));
                        } else if (10008 == resultcode) {// 操作过于频繁
                            BPToast.makeText(
                                    mContext,
                                    MResource.findString(mContext,
                                            "bp_err_frequent_submit"));
                        } else if (20016 == resultcode) {// 无效的手机号码
                            BPToast.makeText(
                                    mContext,
                                    MResource.findString(mContext,
                                            "bp_err_invalid_phone"));
                        } else if (20010 == resultcode) {// 用户账号已被冻结
                            BPToast.makeText(
                                    mContext,
                                    MResource.findString(mContext,
                                            "bp_err_user_frozen"));
                        }else if (10003 == resultcode) {// mac已被冻结
                            BPToast.makeText(
                                    mContext,
                                    MResource.findString(mContext,
                                            "bp_err_mac_frozen"));
                        }
                    } else {
                        // A bind reply; the phone is saved into BPUserInfo only on result 0, so a
                        // later code request for the same number is refused by the click check.
                        if (resultcode == 0) {
                            BPLoginUtil.dismissBindPhoneDialog();
                            BPToast.makeText(
                                    mContext,
                                    MResource.findString(
                                            mContext,
                                            "bp_password_bind_phone_success"));
                            BPUserInfo.getInstance().setPhone(phone);
                            // Stops any countdown and resets the code field and button, so a
                            // reopened dialog starts clean.
                            cleanUp();
                        } else if (10002 == resultcode) {// 验证码错误
                            BPToast.makeText(
                                    mContext,
                                    MResource.findString(
                                            mContext,
                                            "bp_password_bind_phone_verify_code_error"));
                        } else {
                            BPToast.makeText(
                                    mContext,
                                    MResource.findString(
                                            mContext,
                                            "bp_password_bind_phone_failed"));
                        }
                    }
                break;
                case CLICK_OK_BTN:
                    // Runs before the request, so the code field is emptied and the countdown
                    // stopped even if the request fails; verifyCode was already copied in
                    // clickToBindPhone.
                    cleanUp();
                    showLoading(mContext);
                    System.out.println("status=" + status);
                    if (2 == status) {
                        // On a rejected password the spinner is hidden and the method returns at
                        // once, skipping super.handleMessage; checkPwd is given the context, so
                        // any message it shows comes from there.
                        if (!BPCommonUtil.checkPwd(mContext, password)) {
                            hideLoading();
                            return;
                        }
                        // 游客绑定手机即转为正式账号（手机号为账号），回复见 39/40
                        BPHttpAction.gusetTONormal(verifyCode, phone, password, "1", mHandler);
                    } else {
                        // Normal accounts bind through bindPhone with the session token and the
                        // code the user typed; the reply returns as BIND_REQUEST_CALLBACK with
                        // arg1 0.
                        params.clear();
                        params.put("action", "user");
                        params.put("operation", "bindingPhone");
                        params.put("phone", phone);
                        params.put("uid", BPUserInfo.getInstance().getUid());
                        params.put("token", BPUserInfo.getInstance().getToken());
                        params.put("vcode", verifyCode);
                        bindPhone();
                    }
                break;
                // Reply to the guest conversion request; the text in msg.obj goes to
                // parseRegisterResult after the spinner is hidden.
                case 39:
                    hideLoading();
                    parseRegisterResult(msg.obj.toString());
                    break;

                // Network failure: posted by both worker threads when their request throws, and
                // handled the same way for every request type.
                case 40:
                    hideLoading();
                    BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_err_network_error"));
                    break;
                // Posted only by parseRegisterResult after a guest account has been converted and
                // saved.
                case 41:
                    BPToast.makeText(mContext.getApplicationContext(),
                            MResource.findString(
                                    mContext,
                                    "bp_gtn_result_succeed"));
                    break;
                default:
                break;
            }
            // Reached by every branch except the guest password failure, which returns early.
            super.handleMessage(msg);
        }
    };

    /**
     * Single progress dialog, created lazily by showLoading and set back to null by hideLoading.
     */
    private BPProgressDialog mLoginDiag = null;

    /**
     * Puts the code request state back to idle: no countdown, mCountFlag false, empty code field
     * and the default button text, so the next get-code click is allowed at once.
     */
    private void cleanUp() {
        if (time != null) {
            time.cancel();
            time = null;
        }
        mCountFlag = false;
        et_inputVerifyCode.setText("");
        btn_getVerifyCode.setEnabled(true);
        btn_getVerifyCode.setText(
                MResource.findString(
                        mContext,
                        "password_bind_phone_layout_string_get_verify_code"));
    }

    /**
     * Sends the verify code request on a new thread; without network it only toasts and hides the
     * spinner, and no callback reaches mHandler.
     */
    private void requestHttp() {
        if (!HttpUtil.checkNetWorkStatus(mContext)) {
            BPToast.makeText(mContext.getApplicationContext(),
                    MResource.findString(mContext, "bp_public_net_unuse"));
            hideLoading();
        } else {
            // Snapshot of the shared map for the worker; the outer map may be cleared by the next
            // message on the main thread.
            final Map<String, String> params = new HashMap<String, String>(this.params);
            new Thread() {
                @Override
                public void run() {
                    // The Looper is prepared and then quit before loop(), so loop() returns at
                    // once and the thread ends after the request.
                    Looper.prepare();
                    HttpURLConnection conn;
                    String ret;
                    try {
                        conn = (HttpURLConnection) HttpUtil
                                .sendPostRequestMixed(BPConstant.BP_PATH_SEND_CODE,params, null);
                        ret = HttpUtil.read2String(conn.getInputStream())
                                .toString();
                        Log.d("Lee", "ret = " + ret);
                        // arg1 = 1 marks this reply as the verify code reply inside
                        // BIND_REQUEST_CALLBACK.
                        mHandler.obtainMessage(BIND_REQUEST_CALLBACK, 1, 0, ret)
                                .sendToTarget();
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                            hideLoading();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            hideLoading();
                        }
                        // Any exception from sending, reading or the stream ends here, and the
                        // user sees the network error toast posted as what 40.
                        mHandler.sendEmptyMessage(40);
                    }
                    Looper.myLooper().quit();
                    Looper.loop();
                }

            }.start();
        }
    }

    /**
     * Same thread pattern as requestHttp, but posts to the bind path and carries token and vcode
     * taken from params.
     */
    private void bindPhone() {
        if (!HttpUtil.checkNetWorkStatus(mContext)) {
            BPToast.makeText(mContext.getApplicationContext(),
                    MResource.findString(mContext, "bp_public_net_unuse"));
            hideLoading();
        } else {
            final Map<String, String> params = new HashMap<String, String>(this.params);
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    HttpURLConnection conn;
                    String ret;
                    try {
                        conn = (HttpURLConnection) HttpUtil
                                .sendPostRequestMixed(BPConstant.BP_PATH_BINDPHONE,
                                        params, null);
                        ret = HttpUtil.read2String(conn.getInputStream())
                                .toString();
                        Log.d("Pat", "ret = " + ret);
                        // This obtainMessage form leaves arg1 at 0, which sends the reply to the
                        // bind branch of BIND_REQUEST_CALLBACK.
                        mHandler.obtainMessage(BIND_REQUEST_CALLBACK, ret)
                                .sendToTarget();
                        hideLoading();
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                            hideLoading();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            hideLoading();
                        }
                        mHandler.sendEmptyMessage(40);
                    }
                    Looper.myLooper().quit();
                    Looper.loop();
                }

            }.start();
        }
    }

    /**
     * Countdown on the get-code button; it is started only from BIND_REQUEST_CALLBACK and stopped
     * by cleanUp or by running out.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Lets the user request a new code and restores the button label; cleanUp does the
            // same when the countdown is cut short.
            mCountFlag = false;
            btn_getVerifyCode.setText(
                    MResource.findString(
                            mContext,
                            "password_bind_phone_layout_string_get_verify_code"));
        }

        @Override
        public void onTick(long millisUntilFinished) { // 计时过程显示
            // Whole seconds left, by integer division, followed by the resend text; e.g. 45500 ms
            // left shows "45" plus that text.
            String ts =  millisUntilFinished / 1000 + "";
            ts += mContext.getResources().getString(
                    MResource.findString(
                            mContext,
                            "password_bind_phone_layout_string_get_verify_code_again"));
            btn_getVerifyCode.setText(ts);
        }
    }

    /**
     * Handles the guest conversion reply. On result 0 the phone number becomes the account name,
     * the user is no longer a guest, status comes from userInfo.status in the reply, and the
     * number and password are stored for later automatic login; other results only show a toast.
     */
    private void parseRegisterResult(String ret) {
        int result = -1;
        try {
            result = new JSONObject(ret).getInt("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result == 0) {
            BPLoginUtil.dismissBindPhoneDialog();
            BPUserInfo user = BPUserInfo.getInstance();
            user.setUserName(phone);
            user.setPhone(phone);
            user.setGuest(false);
            try {
                // If the reply has no userInfo.status the exception is caught and the status
                // already in BPUserInfo is kept.
                user.setStatus(new JSONObject(ret).getJSONObject("userInfo").getInt("status"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            user.setLoginBy(0);

            // The number and password go to BPPrivateFile as the default account, separately from
            // the DES-encrypted copy saved below through BPAccountHelper.
            BPPrivateFile.setDefalutAccount(mContext, phone);
            BPPrivateFile.setDefalutPassword(mContext, password);

            String tuser = phone;
            String tpwd = password;
            try {
                // Both values are encrypted with the same DES helper before
                // BPAccountHelper.saveAccount receives them.
                tuser = DES.encryptDES(tuser);
                tpwd = DES.encryptDES(tpwd);
            } catch (Exception e) {
                e.printStackTrace();
            }
            BPAccountHelper.saveAccount(mContext, tuser, tpwd);

            // Marks automatic login on and the login as not from a third party, matching the
            // account just saved.
            PrefUtil.setAutoTrue(mContext);
            PrefUtil.setIsLoginThird(mContext, false);
            // Goes through mHandler so the success toast is shown by its 41 branch.
            mHandler.obtainMessage(41).sendToTarget();
        } else if (10001 == result) {
            BPToast.makeText(
                    mContext.getApplicationContext(),
                    MResource.findString(mContext,
                            "bp_register_result_have_blank"));
        } else if (20001 == result) {
            BPToast.makeText(
                    mContext.getApplicationContext(),
                    MResource.findString(mContext, "bp_register_result_existed"));
        } else if (10006 == result) {
            BPToast.makeText(
                    mContext.getApplicationContext(),
                    MResource.findString(mContext,
                            "bp_err_invaild_param_value"));
        } else {
            // Any other code is shown as its number joined to the failed text, e.g. a result of
            // 30000 shows "resultcode30000" and then that text; an unreadable reply shows
            // "resultcode-1".
            BPToast.makeText(mContext.getApplicationContext(), "resultcode"
                    + result + mContext.getString(MResource.findString(mContext,
                    "bp_gtn_result_failed")));
        }
    }

    /**
     * Reuses the dialog while one exists, so repeated calls before hideLoading show the same
     * spinner rather than stacking new ones.
     */
    private void showLoading(Context ctx) {
        if (mLoginDiag == null) {
            mLoginDiag = new BPProgressDialog(ctx);
            mLoginDiag.setMessage(MResource.findString(ctx,
                    "ty_progress_binding_phone"));
        }
        mLoginDiag.show();
    }

    /**
     * Calling this with no spinner open does nothing; after a dismiss the reference is dropped, so
     * the next showLoading builds a fresh dialog.
     */
    private void hideLoading() {
        if (mLoginDiag != null) {
            mLoginDiag.dismiss();
            mLoginDiag = null;
        }
    }

    /**
     * After the normal Dialog handling, BPLoginUtil.dismissBindPhoneDialog is called as well, as
     * the back arrow does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BPLoginUtil.dismissBindPhoneDialog();
    }
    
    /**
     * Registered on the country popup in onCreate; the chosen position becomes countryIndex for
     * the next code request, and its code replaces the "+code" text at once.
     */
    private TYCountryListView.onItemClickListener itemClickListener = new TYCountryListView.onItemClickListener() {
        public void itemClick(int position) {
            countryIndex = position;
            Log.d("Pat", "Click Country Index: " + countryIndex);
            mCountryCodeEditText.setText("+" + allCountries.get(position).code);
        }
    };
}
