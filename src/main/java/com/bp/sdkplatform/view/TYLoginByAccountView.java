/*
 * Login form with a user name and a password, driven through BPLoginViewsHelper. The back button
 * hides the keyboard and returns to the previous login screen. The find-password link opens screen
 * 9 and clears its fields. Login checks the name, then the password, then the network, focusing
 * the first field that fails. Only when all pass does it show the loading indicator and hand the
 * credentials to BPLoginUtil. cleanUp and setPhoneEditText let other screens reset or prefill the
 * form.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.MResource;

/**
 * 账号密码登录界面（登录框的 3 和 5）
 */
public class TYLoginByAccountView extends RelativeLayout {

    private Context mContext;
    private EditText mUserNameEditText;
    private EditText mPwdEditText;

    public TYLoginByAccountView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    /**
     * Both constructors call init, so a view inflated from XML has the same fields and listeners
     * as one built in code.
     */
    public TYLoginByAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "ty_view_login_by_account"), this);
        ImageView back = (ImageView) findViewById(MResource.findViewId(mContext, "ty_iv_left_btn"));
        mUserNameEditText = (EditText) findViewById(MResource.findViewId(mContext, "et_ty_login_by_account_username"));
        mPwdEditText = (EditText) findViewById(MResource.findViewId(mContext, "et_ty_login_by_account_pwd"));
        Button loginBtn = (Button) findViewById(MResource.findViewId(mContext, "btn_ty_login_by_account_enter"));
        TextView findPwdTv = (TextView) findViewById(MResource.findViewId(mContext, "tv_ty_login_by_account_findpwd"));

        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before leaving this screen so it does not stay over the
                // previous one.
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
                BPLoginViewsHelper.showPrevious();
            }
        });
        loginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findPwdTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BPLoginViewsHelper.setDisplayedChild(9, true);
                // Casting assumes that BPLoginViewsHelper's screen 9 is a TYFindPwdView. Clearing
                // it means the page opens without earlier input.
                TYFindPwdView tyFindPwdView = (TYFindPwdView) BPLoginViewsHelper.getView(9);
                tyFindPwdView.cleanUp();
            }
        });
    }

    private void login() {
        String userName = mUserNameEditText.getText().toString().trim();
        // Both values are trimmed, so leading or trailing spaces in a password are not sent.
        String pwd = mPwdEditText.getText().toString().trim();
        // The checks run in order, and the first failure only focuses its field.
        if (!BPCommonUtil.checkUserName(mContext, userName)) {
            mUserNameEditText.requestFocus();
        } else if (!BPCommonUtil.checkPwd(mContext, pwd)) {
            mPwdEditText.requestFocus();
        } else if (!HttpUtil.checkNetWorkStatus(mContext)) {
            BPToast.makeText(mContext, MResource.findString(mContext, "bp_public_net_unuse"));
        } else {
            // The loading indicator appears before the login call. The outcome is handled inside
            // BPLoginUtil, not by this view.
            BPLoginUtil.showLoginLoading(mContext);
            BPLoginUtil.loginByUser(userName, pwd, mContext);
        }
    }

    /**
     * 清空账号和密码
     */
    public void cleanUp() {
        mUserNameEditText.setText("");
        mPwdEditText.setText("");
    }

    /**
     * 用手机号作为账号，等待输入密码
     */
    public void setPhoneEditText(String phone) {
        // The password is cleared and focused so the user types it for the given number.
        mUserNameEditText.setText(phone);
        mPwdEditText.setText("");
        mPwdEditText.requestFocus();
    }
}
