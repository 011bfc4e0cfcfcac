/*
 * Lets a signed-in user move the account to a new phone number: pick a country, type the number,
 * request an SMS code, then submit the code. Clicks are checked on the UI thread and posted to
 * mHandler, which runs on the main looper, fills the shared params map and starts a worker thread.
 * Each thread posts its JSON reply back as BIND_REQUEST_CALLBACK, and arg1 tells the code reply
 * from the change-phone reply. mCountFlag and the TimeCount countdown block repeated code requests
 * for 90 seconds, and cleanUp resets them. initKey must be called before submitting, since its
 * value goes into the change-phone request.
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

import org.json.JSONException;
import org.json.JSONObject;

public class TYUpdatePhoneVerifyPhoneView extends RelativeLayout {
    private static final String TAG = TYUpdatePhoneVerifyPhoneView.class.getSimpleName();

    /**
     * Message codes for mHandler: the get-code click posts SEND_VERIFY_CODE, the OK click posts
     * CLICK_OK_BTN, and both request threads post BIND_REQUEST_CALLBACK.
     */
    private static final int SEND_VERIFY_CODE = 0;
    private static final int BIND_REQUEST_CALLBACK = 1;
    private static final int CLICK_OK_BTN = 2;

    /**
     * Cleared and refilled before each request, so it holds only the parameters of the latest
     * request. Each request thread sends a copy taken when it starts.
     */
    private Map<String, String> params = new HashMap<String, String>();

    private Context mContext;
    private RelativeLayout mView;

    private EditText mCountryCodeEditText; //国家编码
    private LinearLayout mPhonell;  //国家列表弹窗的锚点
    private EditText et_phone;
    private EditText et_inputVerifyCode;
    private Button btn_getVerifyCode;
    private EditText mPwdEditText;
    private RelativeLayout mOkBtn;
    private ImageView mback;
    private String country; //Locale
    /**
     * Position in allCountries of the chosen country; it starts at 0, so the first list entry is
     * the default until the user picks another.
     */
    private int countryIndex = 0;

    /**
     * phone is reread from the input on each click, verifyCode is read only on submit, and key
     * stays null until initKey is called.
     */
    private String phone, verifyCode, key;

    /**
     * True from a successful code reply until the countdown finishes or cleanUp runs; while it is
     * true the get-code button only shows a wait toast.
     */
    private boolean mCountFlag;
    private TimeCount time = null;

    private ImageView iv_tringle = null; //国家码向下图标
    private boolean isCountryDialogShown = false; //国家列表是否在显示
    /**
     * Filled by initCountryList; itemClickListener and the get-code click both index into it with
     * countryIndex.
     */
    private ArrayList<Country> allCountries = new ArrayList<Country>();

    /**
     * Runs when a country is picked in the popup: stores its index and shows its dial code, e.g. a
     * code of 44 shows "+44".
     */
    private TYCountryListView.onItemClickListener itemClickListener = new TYCountryListView.onItemClickListener() {
        @Override
        public void itemClick(int position) {
            countryIndex = position;

            Log.d("Kim", "Click Country Index: " + countryIndex);

            mCountryCodeEditText.setText("+" + allCountries.get(position).code);
        }
    };

    /**
     * All three constructors only store the context and call init, so setup is the same whether
     * the view is built in code or from XML.
     */
    public TYUpdatePhoneVerifyPhoneView(Context context) {
        super(context);
        mContext = context;

        init();
    }

    public TYUpdatePhoneVerifyPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        init();
    }

    public TYUpdatePhoneVerifyPhoneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        init();
    }

    /**
     * Bound to the main looper, so every case below runs on the UI thread; the worker threads in
     * requestHttp and bindPhone reach this view only by posting here.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SEND_VERIFY_CODE:
                    // The click handler already checked the number; this second check runs again
                    // right before the send.
                    if (BPCommonUtil.VerifyPhone(phone)) {
                        // Cleared first so that keys from an earlier change-phone request (token,
                        // vcode, key) are not sent with the code request.
                        params.clear();
                        params.put("action", "user");
                        params.put("operation", "sendVcode");
                        params.put("uid", BPUserInfo.getInstance().getUid());
                        params.put("type", "4");
                        params.put("phone", phone);
                        // The version depends only on the chosen locale: "CN" gives "1", and any
                        // other locale, including the "" sent for an empty country list, gives
                        // "2".
                        if ("CN".equals(country)) { // 中国国内
                            params.put("version", "1");
                        } else {
                            params.put("version", "2");
                        }
                        params.put("country", country);
                        // Concatenating with "" turns whatever getSystemLanguage returns into a
                        // String for the map.
                        params.put("lang", ""+BPCommonUtil.getSystemLanguage(mContext));
                        requestHttp();
                    } else {
                        BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_wrong_phone_number"));
                    }
                    break;

                case BIND_REQUEST_CALLBACK:
                    String ret = msg.obj.toString();
                    // resultcode stays -1 if the reply is not JSON or has no integer "result";
                    // with -1 the code branch shows no toast and the change-phone branch falls
                    // through to the generic failure toast.
                    int resultcode = -1;
                    try {
                        JSONObject json = new JSONObject(ret);
                        resultcode = json.getInt("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The code request's thread marks its reply with arg1 = 1; any other reply is
                    // the change-phone reply.
                    if (msg.arg1 == 1) {
                        // Only 0 counts as sent; each listed error code maps to one toast, and any
                        // other code shows nothing.
                        if (resultcode == 0) {
                            // Starts a countdown only if none is running, so a second success
                            // reply cannot start a second timer; TimeCount(90000, 1000) ticks once
                            // a second for 90 seconds.
                            if (!mCountFlag) {
                                mCountFlag = true;
                                time = null;
                                time = new TimeCount(90000, 1000);
                                time.start();
                            }
                            et_inputVerifyCode.requestFocus();
                            BPToast.makeText(mContext, MResource.findString(mContext, "password_bind_phone_layout_click_frequent"));
                        } else if (10001 == resultcode) { //参数错误
                            BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_param_can_not_empty"));
                        } else if (10004 == resultcode) { //网络连接异常
                            BPToast.makeText(mContext, MResource.findString(mContext, "bp_find_pwd_network_error"));
                        } else if (20007 == resultcode) { //请填写正确的手机号
                            et_phone.requestFocus();
                            BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_wrong_phone_number"));
                        } else if (20005 == resultcode) { //手机号已被绑定
                            et_phone.requestFocus();
                            BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_been_bind"));
                        } else if (10008 == resultcode) { //重复提交
                            BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_frequent_submit"));
                        } else if (20016 == resultcode) { //手机号不合法
                            BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_invalid_phone"));
                        } else if (20010 == resultcode) { //用户被冻结
                            BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_user_frozen"));
                        } else if (10003 == resultcode) {    //Mac被冻结
                            BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_mac_frozen"));
                        }
                    } else {
                        if (resultcode == 0) {
                            // 关闭账户管理对话框并清理其中的界面
                            TYAccManagerUtil.dismissAccDialog();
                            TYAccManagerViewsHelper.cleanUp();
                            
                            // This runs before setPhone, so getPhone still returns the old number:
                            // if the user name was the old phone, the name follows the number to
                            // the new one.
                            if(BPUserInfo.getInstance().getUserName().equals(BPUserInfo.getInstance().getPhone())){
                                BPUserInfo.getInstance().setUserName(phone);
                            }
                            BPToast.makeText(mContext, (mContext.getResources().getString(R.string.ty_update_phone_sucessed_tips1) + phone + mContext.getResources().getString(R.string.ty_update_phone_sucessed_tips2)));
                            // Stored only after the name update and the toast, which both use
                            // phone, the new number entered here.
                            BPUserInfo.getInstance().setPhone(phone);
                            // Stops the countdown and clears the code field, so the view starts
                            // fresh if it is shown again.
                            cleanUp();
                        } else if (10002 == resultcode) { //验证码错误
                            BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_verify_code_error"));
                        } else {
                            BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_failed"));
                        }
                    }
                    break;
                case CLICK_OK_BTN:
                    // Runs before the request: it stops the countdown and clears the code input,
                    // which does not affect the request because verifyCode was already read in
                    // clickToBindPhone.
                    cleanUp();
                    showLoading(mContext);
                    params.clear();
                    params.put("action", "user");
                    params.put("operation", "changePhone");
                    params.put("phone", phone);
                    params.put("uid", BPUserInfo.getInstance().getUid());
                    params.put("token", BPUserInfo.getInstance().getToken());
                    params.put("vcode", verifyCode);
                    // key is whatever initKey last stored; if initKey was never called, the map
                    // gets a null value.
                    params.put("key", key);
                    bindPhone();
                    break;
            }
        }
    };

    private BPProgressDialog mLoginDiag = null;

    private void initCountryList() {
        allCountries.clear();
        allCountries.addAll(Country.getAll(mContext));

        // With no countries the arrow is hidden, so the popup cannot be opened, and the code field
        // keeps its layout text.
        if (allCountries == null || allCountries.size() < 1) {//列表为空时隐藏箭头
            iv_tringle.setVisibility(INVISIBLE);
            return;
        }

        // countryIndex is 0 on first use, so the first country's code is shown by default.
        int code = allCountries.get(countryIndex).code;
        mCountryCodeEditText.setText("+" + code);
    }

    private void init() {
        // Inflating with this as the root attaches the layout to this view and returns this, so
        // mView and this are the same RelativeLayout.
        mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                MResource.findLayout(mContext, "ty_view_updatephone_verify_newphone"), this);
        mPhonell = (LinearLayout) mView.findViewById(MResource.findViewId(mContext, "ty_ll_verifyphone_phone"));
        mCountryCodeEditText = (EditText) mView.findViewById(MResource.findViewId(mContext, "ed_ty_update_phone_country_code"));
        iv_tringle = (ImageView) mView.findViewById(MResource.findViewId(mContext, "ty_update_phone_countries_iv_tringle"));
        et_phone = (EditText) mView.findViewById(MResource.findViewId(mContext, "et_verifyphone_phone_input"));
        // Makes the phone field focusable and gives it focus, so typing starts there.
        et_phone.setFocusable(true);
        et_phone.setFocusableInTouchMode(true);
        et_phone.requestFocus();
        et_phone.requestFocusFromTouch();
        et_inputVerifyCode = (EditText) mView.findViewById(MResource.findViewId(mContext, "et_verifyphone_verifycode_input"));
        btn_getVerifyCode = (Button) mView.findViewById(MResource.findViewId(mContext, "btn_verifyphone_get_verifycode"));
        mPwdEditText = (EditText) mView.findViewById(MResource.findViewId(mContext, "et_bind_phone_pwd_input"));
        mOkBtn = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "btn_ty_verifyphone_bind_phone"));
        // Looked up on this view directly; since mView is this, it searches the same tree.
        mback = (ImageView) findViewById(MResource.findViewId(mContext, "ty_iv_left_btn"));

        // Must run after the views are found, because it writes to mCountryCodeEditText and may
        // hide iv_tringle.
        initCountryList();

        btn_getVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: blank input, then format, then whether the number equals
                // the phone already bound. Each failure focuses the phone field and stops before
                // any request.
                if (!mCountFlag) {
                    // The locale is taken from the list at click time, so a country picked after
                    // the last request applies to the next one. An empty list sends "".
                    country = allCountries.isEmpty() ? "" : allCountries.get(countryIndex).locale;
                    Log.d("Kim", "Country locale: " + country);
                    phone = et_phone.getText().toString().trim();
                    if ("".equals(phone)) {
                        et_phone.requestFocus();
                        BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_input"));
                        return;
                    }

                    if (!BPCommonUtil.VerifyPhone(phone)) {
                        et_phone.requestFocus();
                        BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_wrong_phone_number"));
                        return;
                    }

                    if (phone.equals(BPUserInfo.getInstance().getPhone())) {
                        et_phone.requestFocus();
                        BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_been_bind"));
                        return;
                    }

                    // The request itself is built in mHandler, which reads the phone and country
                    // fields set just above.
                    mHandler.sendEmptyMessage(SEND_VERIFY_CODE);
                } else {
                    BPToast.makeText(mContext, MResource.findString(mContext, "password_bind_phone_layout_click_frequent"));
                }
            }
        });

        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickToBindPhone();
            }
        });

        // Closes the keyboard before the helper switches to the previous page.
        mback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Registers this view's listener, so picks in the country popup update countryIndex and
        // the code field here.
        TYCountryListView.getInstance().setItemClickListener(itemClickListener);
    }

    /**
     * Turns the arrow up, then shows the popup anchored on mPhonell; the popup's dismiss callback
     * turns the arrow back through rotationEnd.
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

    private void rotationBegin() {
        // Rotates from 0 to 180 degrees about the arrow's centre over 400 ms; fillAfter keeps it
        // at 180 when the animation ends instead of snapping back.
        Animation anim = new RotateAnimation(0f, 180f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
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
        // Reverse of rotationBegin: turns from 180 back to 0 degrees, and fillAfter holds it
        // there.
        Animation anim = new RotateAnimation(180f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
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

        // Called from the popup's dismiss callback, so the flag is cleared whenever the list
        // closes.
        isCountryDialogShown = false;
    }

    /**
     * Must be called before submit; the value is sent as "key" in the change-phone request.
     */
    public void initKey(String key) {
        this.key = key;
    }

    /**
     * Only checks that both fields are non-empty; the code itself is not checked here, and the
     * server's reply decides.
     */
    private void clickToBindPhone() {
        phone = et_phone.getText().toString().trim();
        verifyCode = et_inputVerifyCode.getText().toString().trim();
        if ("".equals(phone)) {
            et_phone.requestFocus();
            BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_input"));
        } else if ("".equals(verifyCode)) {
            et_inputVerifyCode.requestFocus();
            BPToast.makeText(mContext, MResource.findString(mContext, "password_bind_phone_layout_string_verify_code"));
        } else {
            mHandler.sendEmptyMessage(CLICK_OK_BTN);
        }
    }

    /**
     * toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown, so two calls
     * restore the first state.
     */
    public void showKeyBoard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideKeyBorad() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses this view's window token, so it takes effect only while the view is attached to a
        // window.
        imm.hideSoftInputFromWindow(getWindowToken(), 0); //隐藏键盘
    }

    /**
     * Returns the get-code button to its idle state: stops any countdown, clears mCountFlag so
     * codes can be requested again, empties the code input and restores the button label.
     */
    private void cleanUp() {
        if (time != null) {
            time.cancel();
            time = null;
        }
        mCountFlag = false;
        et_inputVerifyCode.setText("");
        btn_getVerifyCode.setEnabled(true);
        btn_getVerifyCode.setText(MResource.findString(mContext, "password_bind_phone_layout_string_get_verify_code"));
    }

    /**
     * 请求网络数据,发送验证码
     */
    private void requestHttp() {
        // Without a network the request is not started, and a toast explains why.
        if (!HttpUtil.checkNetWorkStatus(mContext)) {
            BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_public_net_unuse"));
            hideLoading();
            return;
        }
        final Map<String, String> params = new HashMap<String, String>(this.params);
        new Thread() {
            @Override
            public void run() {
                // Gives this worker thread a Looper, so calls made here that need one do not
                // throw. It is quit once the request is done, so the thread ends.
                Looper.prepare();

                try {
                    HttpURLConnection conn = (HttpURLConnection) HttpUtil.sendPostRequestMixed(BPConstant.BP_PATH_SEND_CODE,
                            params, null);
                    // The request uses the copy of params taken before the thread started.
                    String ret = HttpUtil.read2String(conn.getInputStream());
                    Log.d("Lee", "ret = " + ret);
                    // Hands the raw reply to mHandler on the main thread with arg1 set to 1.
                    mHandler.obtainMessage(BIND_REQUEST_CALLBACK, 1, 0, ret).sendToTarget();
                    hideLoading();
                } catch (Exception e) {
                    // On any failure no BIND_REQUEST_CALLBACK is posted, so no countdown starts
                    // and only the network-error toast appears.
                    try {
                        e.printStackTrace();
                        hideLoading();
                    } catch (Exception e1) {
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

    /**
     * Same flow as requestHttp, but it posts the changePhone parameters to the change-phone path.
     */
    private void bindPhone() {
        if (!HttpUtil.checkNetWorkStatus(mContext)) {
            BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_public_net_unuse"));
            hideLoading();
            return;
        }
        final Map<String, String> params = new HashMap<String, String>(this.params);
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                try {
                    HttpURLConnection conn = (HttpURLConnection) HttpUtil.sendPostRequestMixed(BPConstant.BP_PATH_CHANGE_PHONE,
                            params, null);
                    String ret = HttpUtil.read2String(conn.getInputStream());
                    Log.d("Lee", "ret = " + ret);
                    // The two-argument form leaves arg1 at 0, which sends the handler into the
                    // change-phone branch.
                    mHandler.obtainMessage(BIND_REQUEST_CALLBACK, ret).sendToTarget();

                    // Dismisses the dialog that showLoading opened in the CLICK_OK_BTN case.
                    hideLoading();
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                        hideLoading();
                    } catch (Exception e1) {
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

    /**
     * Drives the get-code button while the user waits after a code is sent; it is created inside
     * mHandler, so its callbacks update the button on the UI thread.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Clearing the flag lets the user request codes again, and the button shows the
            // get-code label once more.
            mCountFlag = false;
            btn_getVerifyCode.setText(MResource.findString(mContext, "password_bind_phone_layout_string_get_verify_code"));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction: 89500 ms left shows "89" followed by the
            // again-text.
            String ts = "" + millisUntilFinished / 1000;
            // The id from findString is resolved through getResources().getString so that the text
            // can be appended to the number.
            ts += mContext.getResources().getString(MResource.findString(mContext, "password_bind_phone_layout_string_get_verify_code_again"));
            btn_getVerifyCode.setText(ts);
        }

    }

    /**
     * Builds the dialog on first use with a fixed message and reuses it until hideLoading drops
     * it.
     */
    private void showLoading(Context ctx) {
        if (mLoginDiag == null) {
            mLoginDiag = new BPProgressDialog(ctx);
            mLoginDiag.setMessage("正在绑定手机...");
        }

        mLoginDiag.show();
    }

    /**
     * Does nothing when no dialog exists, as after a code request, which never opens one;
     * otherwise it dismisses the dialog and clears the field so the next showLoading builds a new
     * one.
     */
    private void hideLoading() {
        if (mLoginDiag != null) {
            mLoginDiag.dismiss();
            mLoginDiag = null;
        }
    }
}
