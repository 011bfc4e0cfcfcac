/*
 * Warning screen for a phone number that is already taken at registration: it shows the number in
 * a formatted message and offers back, find-password and go-to-login actions. init builds the
 * views, so setPhone can run only after construction, and it should be called before the login
 * button is used, since that button passes mPhone as it is at click time.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.util.MResource;

public class TYRegisterPhoneOccupiedWarningView extends RelativeLayout {

    private Context mContext;
    private RelativeLayout mView;
    private TextView contentTv = null;
    private ImageView mBack = null;
    private TextView mFindPwdTv = null;
    private Button mJump2LoginBtn = null;

    /**
     * Starts as an empty string, so the login button prefills an empty phone field if setPhone was
     * never called.
     */
    private String mPhone = "";

    public TYRegisterPhoneOccupiedWarningView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public TYRegisterPhoneOccupiedWarningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init(){
        mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "ty_register_warning_account_occupied"), this);
        mBack = (ImageView) mView.findViewById(MResource.findViewId(mContext, "ty_iv_left_btn"));
        contentTv = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_account_occupied_tips"));
        mFindPwdTv = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_findpwd_enter"));
        mJump2LoginBtn = (Button) mView.findViewById(MResource.findViewId(mContext, "btn_login_account_occupied_enter"));
        mFindPwdTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to index 9 first, then calls cleanUp on the TYFindPwdView held there.
                BPLoginViewsHelper.setDisplayedChild(9, true);
                TYFindPwdView tyFindPwdView = (TYFindPwdView) BPLoginViewsHelper
                        .getView(9);
                tyFindPwdView.cleanUp();
            }
        });
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard using this view's window token before going back, so an
                // open keyboard does not remain after showPrevious.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
                BPLoginViewsHelper.showPrevious();
            }
        });
        mJump2LoginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 5 must hold a TYLoginByAccountView; it is prefilled with the phone that
                // setPhone stored.
                BPLoginViewsHelper.setDisplayedChild(5, true);
                TYLoginByAccountView loginByAccountView = (TYLoginByAccountView) BPLoginViewsHelper.getView(5);
                loginByAccountView.setPhoneEditText(mPhone);
            }
        });
    }

    /**
     * Stores the phone for the login button and fills the message: the phone is the only format
     * argument, so if the resource text holds one %s, a number like 13800000000 is inserted there.
     */
    public void setPhone(String phone) {
        mPhone = phone;
        String content = mContext.getResources().getString(MResource.findString(mContext,"ty_register_phone_occupied_warning"));
        contentTv.setText(String.format(content, phone));
    }
}
