/*
 * Modal dialog that binds a phone number to the current user. Getting a code posts sendVcode on a
 * background thread; the reply comes back through mHandler on the main thread, and success starts
 * a 90-second cooldown. Binding posts bindingPhone the same way. Success stores the number in
 * BPUserInfo and closes with state 0. A wrong code keeps the dialog open. Other failures close
 * with 1, and the back button or back key close with 2. Every close goes through finish, which
 * stops the timer before dismissing and calling the listener.
 */
package com.bp.sdkplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.dao.Country;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.widget.TYCountryListView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏调用的绑定手机对话框（bpVerifyPhone）：手机号与验证码，请求同 TYAccManagerBindPhoneView
 * （sendVcode type 2，bindingPhone）。结果交给 BpPhoneVerifyListener：0 绑定成功，1 失败，2 关闭。
 */
public class BpBindPhoneDialog extends Dialog {

    /**
     * Passed as Message.what, so the handler can tell which request a reply belongs to.
     */
    private static final int SEND_CODE_CALLBACK = 0;
    private static final int BIND_CALLBACK = 1;

    private Context mContext;
    private BpPhoneVerifyListener mListener;
    private EditText mCountryCodeEt;
    private EditText mPhoneEt;
    private EditText mCodeEt;
    private Button mGetCodeBtn;
    /**
     * Country list shared with TYCountryListView. Row 0 is the default selection.
     */
    private ArrayList<Country> allCountries = new ArrayList<Country>();
    /**
     * Selected row in allCountries. It starts at 0, matching the code first written into
     * mCountryCodeEt.
     */
    private int countryIndex = 0;
    /**
     * Number from the latest send or bind request. The handler saves it into BPUserInfo when
     * binding succeeds.
     */
    private String mPhone;
    /**
     * Non-null only while the cooldown runs. getVerifyCode uses it to refuse repeated sends.
     */
    private CountDownTimer mTimer = null;

    public BpBindPhoneDialog(Context context, BpPhoneVerifyListener listener) {
        super(context, MResource.findStyle(context, "BPLoginDialog"));
        mContext = context;
        mListener = listener;
        setContentView(MResource.findLayout(context, "ty_view_bind_phone"));
        // Outside touches do not close the dialog. Only the paths through finish close it, so the
        // listener hears about each such close.
        setCanceledOnTouchOutside(false);
        mCountryCodeEt = (EditText) findViewById(MResource.findViewId(context, "ed_ty_bindphone_country_code"));
        mPhoneEt = (EditText) findViewById(MResource.findViewId(context, "et_popwindow_phone_input"));
        mCodeEt = (EditText) findViewById(MResource.findViewId(context, "et_popwindow_verify_code_input"));
        mGetCodeBtn = (Button) findViewById(MResource.findViewId(context, "btn_popwindow_get_verify_code"));
        allCountries.addAll(Country.getAll(context));
        // With an empty country list the code field stays as laid out, and getVerifyCode sends an
        // empty country.
        if (allCountries.size() > 0) {
            mCountryCodeEt.setText("+" + allCountries.get(0).code);
        }
        findViewById(MResource.findViewId(context, "ty_bindphone_countries_iv_tringle")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // TYCountryListView is a shared instance, so its item listener is set
                        // again on every open. Otherwise a listener set by another screen could
                        // receive the choice.
                        TYCountryListView.getInstance().setItemClickListener(new TYCountryListView.onItemClickListener() {
                            @Override
                            public void itemClick(int position) {
                                countryIndex = position;
                                mCountryCodeEt.setText("+" + allCountries.get(position).code);
                            }
                        });
                        TYCountryListView.getInstance().showWindow(mContext, allCountries,
                                findViewById(MResource.findViewId(mContext, "ll_ty_popwindow_layout_phone")), null);
                    }
                });
        mGetCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyCode();
            }
        });
        findViewById(MResource.findViewId(context, "btn_ty_popwindow_bind_phone_ok")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bindPhone();
                    }
                });
        findViewById(MResource.findViewId(context, "ty_iv_left_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(2);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish(2);
    }

    private void getVerifyCode() {
        // A second tap during the 90-second cooldown only shows a toast.
        if (mTimer != null) {
            toast("password_bind_phone_layout_click_frequent");
            return;
        }
        mPhone = mPhoneEt.getText().toString().trim();
        if ("".equals(mPhone)) {
            toast("bp_password_bind_phone_input");
        } else if (!BPCommonUtil.VerifyPhone(mPhone)) {
            toast("bp_password_bind_phone_wrong_phone_number");
        } else if (mPhone.equals(BPUserInfo.getInstance().getPhone())) {
            toast("bp_password_bind_phone_been_bind");
        } else {
            // Example: locale "CN" sends version "1"; any other locale, or an empty one, sends
            // "2".
            String country = allCountries.isEmpty() ? "" : allCountries.get(countryIndex).locale;
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "user");
            params.put("operation", "sendVcode");
            params.put("uid", BPUserInfo.getInstance().getUid());
            params.put("type", "2");
            params.put("phone", mPhone);
            params.put("version", "CN".equals(country) ? "1" : "2");
            params.put("country", country);
            params.put("lang", "" + BPCommonUtil.getSystemLanguage(mContext));
            request(BPConstant.BP_PATH_SEND_CODE, params, SEND_CODE_CALLBACK);
        }
    }

    /**
     * Checks only that both fields are non-empty. The number is not format-checked here and need
     * not match the one the code was sent to.
     */
    private void bindPhone() {
        String phone = mPhoneEt.getText().toString().trim();
        String code = mCodeEt.getText().toString().trim();
        if ("".equals(phone)) {
            toast("bp_password_bind_phone_input");
        } else if ("".equals(code)) {
            toast("password_bind_phone_layout_string_verify_code");
        } else {
            // Records the submitted number so that a later success saves what was actually bound.
            mPhone = phone;
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "user");
            params.put("operation", "bindingPhone");
            params.put("phone", phone);
            params.put("uid", BPUserInfo.getInstance().getUid());
            params.put("token", BPUserInfo.getInstance().getToken());
            params.put("vcode", code);
            request(BPConstant.BP_PATH_BINDPHONE, params, BIND_CALLBACK);
        }
    }

    private void request(final String url, final Map<String, String> params, final int what) {
        // Without a network the request is skipped, and no result or listener call follows.
        if (!HttpUtil.checkNetWorkStatus(mContext)) {
            toast("bp_public_net_unuse");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // Stays -1 when the connection, the read or the JSON parsing fails. The handler
                // then takes its fallback branch: the network-error toast for sending, or failure
                // and finish(1) for binding.
                int result = -1;
                try {
                    HttpURLConnection conn = (HttpURLConnection) HttpUtil.sendPostRequestMixed(url, params, null);
                    result = new JSONObject(HttpUtil.read2String(conn.getInputStream())).getInt("result");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The result goes to the main-thread handler as arg1, so the views are touched
                // only on the UI thread.
                mHandler.obtainMessage(what, result, 0).sendToTarget();
            }
        }.start();
    }

    /**
     * Bound to the main looper, so replies are handled on the UI thread whichever thread sends
     * them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int result = msg.arg1;
            if (msg.what == SEND_CODE_CALLBACK) {
                // Result 0 for sendVcode starts the cooldown and moves focus to the code field.
                // Every other result only shows a message.
                if (result == 0) {
                    startCountDown();
                    mCodeEt.requestFocus();
                    toast("password_bind_phone_layout_click_frequent");
                } else if (result == 20005) {
                    toast("bp_password_bind_phone_been_bind");
                } else if (result == 20007 || result == 20016) {
                    toast("bp_err_invalid_phone");
                } else if (result == 10008) {
                    toast("bp_err_frequent_submit");
                } else if (result == 20010) {
                    toast("bp_err_user_frozen");
                } else if (result == 10003) {
                    toast("bp_err_mac_frozen");
                } else if (result == 10001) {
                    toast("bp_err_param_can_not_empty");
                } else {
                    toast("bp_find_pwd_network_error");
                }
            } else if (result == 0) {
                BPUserInfo.getInstance().setPhone(mPhone);
                toast("bp_password_bind_phone_success");
                finish(0);
            } else if (result == 10002) {
                // 验证码错误：留在对话框中重新输入
                toast("bp_password_bind_phone_verify_code_error");
            } else {
                toast("bp_password_bind_phone_failed");
                finish(1);
            }
        }
    };

    private void startCountDown() {
        // Runs 90000 ms with a tick each 1000 ms. Integer division shows whole seconds; for
        // example, 89500 ms remaining shows 89 followed by the again-suffix.
        mTimer = new CountDownTimer(90000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mGetCodeBtn.setText(millisUntilFinished / 1000 + mContext.getString(
                        MResource.findString(mContext, "password_bind_phone_layout_string_get_verify_code_again")));
            }

            @Override
            public void onFinish() {
                // Clearing mTimer lets getVerifyCode send again, and the button gets its original
                // text back.
                mTimer = null;
                mGetCodeBtn.setText(MResource.findString(mContext, "password_bind_phone_layout_string_get_verify_code"));
            }
        }.start();
    }

    /**
     * Closes the dialog and reports state to the listener, if set: 0 bound, 1 failed, 2 closed by
     * the user. The timer is cancelled first so that no later tick writes to the dismissed
     * dialog's button. The listener runs after dismiss.
     */
    private void finish(int state) {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        dismiss();
        if (mListener != null) {
            mListener.callback(state);
        }
    }

    /**
     * name is a string resource name, resolved through MResource against mContext.
     */
    private void toast(String name) {
        BPToast.makeText(mContext, MResource.findString(mContext, name));
    }
}
