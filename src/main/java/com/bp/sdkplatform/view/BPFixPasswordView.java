/*
 * Password-change screen. The constructor inflates the layout by resource name and wires the back
 * and confirm buttons. Confirm validates the three inputs locally, then BPHttpAction.updatePasswd
 * sends the request and posts the outcome to a main-thread Handler. On success the handler clears
 * the form, goes back and writes the new password into the saved account records; tip turns server
 * error codes into toast messages.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台界面中的修改密码（BPViewHelper 第 8 个界面）：与 TYFixPwdActivity 相同的校验、请求和保存，
 * 返回与修改成功后回到 BPViewHelper 的上一个界面。
 */
public class BPFixPasswordView extends RelativeLayout {

    /**
     * Kept for resource lookups, system services and navigation from the callbacks.
     */
    private Context mContext;
    private EditText mPasswordOld;
    private EditText mPasswordNew;
    private EditText mPasswordNewAgain;

    public BPFixPasswordView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(MResource.findLayout(context, "bp_view_fix_password"), this);
        ((TextView) findViewById(MResource.findViewId(context, "tv_title")))
                .setText(MResource.findString(context, "acc_manager_layout_string_fix_pwd"));
        findViewById(MResource.findViewId(context, "iv_left_btn")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBorad();
                BPViewHelper.showPrevious(mContext);
            }
        });
        findViewById(MResource.findViewId(context, "btn_ty_fix_pwd_ok")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fixPasswordCommit();
            }
        });
        mPasswordOld = (EditText) findViewById(MResource.findViewId(context, "et_password_old"));
        mPasswordNew = (EditText) findViewById(MResource.findViewId(context, "et_password_new"));
        mPasswordNewAgain = (EditText) findViewById(MResource.findViewId(context, "et_password_new_again"));
    }

    public void showKeyBoard() {
        mPasswordOld.requestFocus();
        // The keyboard toggle is delayed 600 ms after focus is requested; the task runs once on
        // the Timer's thread and cancels the timer so that thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager inputManager =
                        (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the current state, so a keyboard that is already open
                // would be hidden instead.
                inputManager.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 600);
    }

    public void cleanUp() {
        mPasswordOld.setText("");
        mPasswordNew.setText("");
        mPasswordNewAgain.setText("");
    }

    private void fixPasswordCommit() {
        // The fields are trimmed before checking, so surrounding spaces are neither validated nor
        // sent.
        String old = mPasswordOld.getText().toString().trim();
        String pwd = mPasswordNew.getText().toString().trim();
        String pwdAgain = mPasswordNewAgain.getText().toString().trim();
        // Checks run in order and stop at the first failure: the format of each field, then new
        // equals repeat, then new differs from old. For example, new xyz789 with repeat xyz788
        // fails at the match check if both pass the format check.
        if (!BPCommonUtil.checkPwd(mContext, old)) {
            mPasswordOld.requestFocus();
            toast("bp_fix_password_old_pwd_error");
        } else if (!BPCommonUtil.checkPwd(mContext, pwd)) {
            toast("bp_public_password_illegal_format_new");
        } else if (!BPCommonUtil.checkPwd(mContext, pwdAgain)) {
            toast("bp_public_password_illegal_format_new_again");
        } else if (!pwd.equals(pwdAgain)) {
            mPasswordNewAgain.requestFocus();
            toast("bp_fix_password_not_match");
        } else if (old.equals(pwd)) {
            mPasswordNew.requestFocus();
            toast("bp_fix_password_nochanged");
        } else {
            // The result arrives on mHandler, not as a return value.
            BPHttpAction.updatePasswd(old, BPUserInfo.getInstance().getUid(), pwd, pwdAgain, mHandler);
        }
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // what 26 carries the server reply text in obj, 25 is treated as a network failure,
            // and other codes are ignored.
            switch (msg.what) {
                case 26:
                    String ret = msg.obj.toString();
                    try {
                        // If the reply is not JSON with a result field, ret keeps the raw text and
                        // ends up in tip's default message.
                        ret = new JSONObject(ret).getString("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if ("0".equals(ret)) {
                        // The new password is read before cleanUp empties the fields; reordering
                        // these lines would save an empty password.
                        String newPwd = mPasswordNew.getText().toString().trim();
                        hideKeyBorad();
                        cleanUp();
                        BPViewHelper.showPrevious(mContext);
                        toast("bp_fix_password_successed");
                        // 同步更新保存的帐号密码
                        BPPrivateFile.setDefalutPassword(mContext, newPwd);
                        String account = BPPrivateFile.getDefaultAccount(mContext);
                        BPPrivateFile.saveMyAccByFixPassword(mContext, account, newPwd);
                        // The shared account store receives the DES-encrypted account and
                        // password; a failure here is only printed, after the success toast has
                        // already shown.
                        try {
                            BPAccountHelper.updatePasswd(mContext, DES.encryptDES(account), DES.encryptDES(newPwd));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        tip(ret);
                    }
                    break;
                case 25:
                    toast("bp_err_network_error");
                    break;
            }
        }
    };

    /**
     * Maps known server result codes to string resource names. Any other code shows the generic
     * failure text with errcode= and the raw code appended, for example the bp_fix_password_error
     * text followed by errcode=30001.
     */
    private void tip(String ret) {
        String name;
        if ("20008".equals(ret)) {
            name = "bp_fix_password_not_match";
        } else if ("20002".equals(ret)) {
            name = "bp_fix_password_old_pwd_error";
        } else if ("10004".equals(ret)) {
            name = "bp_err_network_error";
        } else if ("20010".equals(ret)) {
            name = "bp_fix_password_acc_frozen";
        } else if ("20015".equals(ret)) {
            name = "bp_err_invalid_password";
        } else if ("10008".equals(ret)) {
            name = "bp_err_frequent_submit";
        } else if ("20003".equals(ret)) {
            name = "bp_err_user_not_login";
        } else if ("10007".equals(ret)) {
            name = "bp_err_unknown_error";
        } else if ("10006".equals(ret)) {
            name = "bp_err_invaild_param_value";
        } else {
            BPToast.makeText(mContext, mContext.getString(MResource.findString(mContext, "bp_fix_password_error"))
                    + " errcode=" + ret);
            return;
        }
        toast(name);
    }

    private void toast(String name) {
        BPToast.makeText(mContext, MResource.findString(mContext, name));
    }

    private void hideKeyBorad() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }
}
