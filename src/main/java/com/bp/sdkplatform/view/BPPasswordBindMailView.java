/*
 * Bind-email screen. The confirm button sends the trimmed address, with the user's uid and token,
 * through BPBasicHttp on the shared thread pool. The numeric result comes back to a main-thread
 * Handler that shows a toast; on success it also sets isFixedMail and returns to the previous
 * screen.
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

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.util.BPBasicHttp;
import com.bp.sdkplatform.util.BPThreadPool;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 绑定邮箱（BPViewHelper 第 7 个界面）：action=user, operation=bindEmail。
 * 绑定成功后 isFixedMail 为 true：账号管理界面再构造时重新获取用户资料并刷新邮箱一栏。
 */
public class BPPasswordBindMailView extends RelativeLayout {

    /**
     * Static, so it outlives this view; this class only ever sets it to true.
     */
    public static boolean isFixedMail = false;

    /**
     * Message what for the bind result; the handler itself switches on arg1, which holds the
     * result code.
     */
    private static final int BIND_MAIL_CALLBACK = 1;

    private Context mContext;
    private EditText mMailEditText;

    public BPPasswordBindMailView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(MResource.findLayout(context, "bp_view_bind_mail"), this);
        ((TextView) findViewById(MResource.findViewId(context, "tv_title")))
                .setText(MResource.findString(context, "ty_acc_layout_bind_email"));
        mMailEditText = (EditText) findViewById(MResource.findViewId(context, "et_bind_mail_input"));
        findViewById(MResource.findViewId(context, "iv_left_btn")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBorad();
                BPViewHelper.showPrevious(mContext);
            }
        });
        findViewById(MResource.findViewId(context, "btn_bind_mail_ok")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bindMail(mMailEditText.getText().toString().trim());
            }
        });
    }

    public void showKeyBoard() {
        // Clears any earlier input each time the screen is shown, then asks for the keyboard on
        // the field.
        mMailEditText.setText("");
        mMailEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mMailEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void bindMail(final String email) {
        // Only an empty string is rejected here; the address format is left to the server, whose
        // error codes the handler maps to messages.
        if ("".equals(email)) {
            toast("bp_bind_mail_input");
            return;
        }
        BPThreadPool.add(new Runnable() {
            @Override
            public void run() {
                // Stays -1 if the request, the JSON parsing or the result field fails, and the
                // handler shows that as a network error.
                int result = -1;
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("action", "user");
                    params.put("operation", "bindEmail");
                    params.put("uid", BPUserInfo.getInstance().getUid());
                    params.put("token", BPUserInfo.getInstance().getToken());
                    params.put("email", email);
                    result = new JSONObject(BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_LOGIN, params)).getInt("result");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The result travels in arg1, so the UI work happens on the main thread.
                mHandler.obtainMessage(BIND_MAIL_CALLBACK, result, 0).sendToTarget();
            }
        });
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Known codes get specific messages; any other non-zero code shows the generic bind
            // failure.
            switch (msg.arg1) {
                case 0:
                    // Only the 0 result sets the flag and navigates back; on every error the user
                    // stays on this screen with the input kept.
                    isFixedMail = true;
                    toast("bp_bind_mail_success");
                    hideKeyBorad();
                    BPViewHelper.showPrevious(mContext);
                    break;
                case 20003:
                    toast("bp_err_user_not_login");
                    break;
                case 20004:
                    toast("bp_err_email_has_used");
                    break;
                case 20006:
                    toast("bp_err_email_invaild");
                    break;
                case -1:
                    toast("bp_err_network_error");
                    break;
                default:
                    toast("bp_bind_mail_failed");
                    break;
            }
        }
    };

    private void toast(String name) {
        BPToast.makeText(mContext, MResource.findString(mContext, name));
    }

    /**
     * Uses this view's window token, so it only hides the keyboard while the view is attached.
     */
    private void hideKeyBorad() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }
}
