/*
 * Runs the change-password screen: it reads the old, new and confirm fields, checks them locally,
 * then sends them through BPHttpAction.updatePasswd with mHandler as the callback. The request's
 * reply comes back to mHandler on the main thread as message 26. The handler reads the JSON
 * "result" code. On "0" it closes the screen, shows a success toast and writes the new password
 * into BPPrivateFile and BPAccountHelper. Any other code goes to tip, which maps it to a toast.
 * The EditText fields and mContext are shared by the click handlers, the validation and the reply
 * handler.
 */
package com.bp.sdkplatform.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class TYFixPwdActivity extends Activity {


    /**
     * Set to the activity itself as the first step of onCreate; every resource lookup and toast
     * below uses it, so it must be assigned before them.
     */
    private Context mContext;
    private ImageView mTitleLeftBtn;
    private TextView mTitleTv;
    private RelativeLayout mFixPwdOkBtn;
    private EditText mPasswordOld;
    private EditText mPasswordNew;
    private EditText mPasswordNewAgain;
    private String mOld, mNew, mNewAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Enter animation slides the screen up from the bottom; the back button plays the matching
        // slide-out.
        overridePendingTransition(MResource.findAnim(mContext, "bp_slide_in_from_bottom"), MResource.findAnim(mContext, "bp_no_change_animation"));
        setContentView(MResource.findLayout(mContext, "bp_view_fix_password"));
        mTitleLeftBtn =(ImageView) findViewById(MResource.findViewId(mContext, "iv_left_btn"));
        mTitleLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden while this window still exists, because its window token
                // is needed to close it.
                hideKeyBorad();
                finish();
                // Called after finish so the exit animation replaces the default one.
                overridePendingTransition(0, MResource.findAnim(TYFixPwdActivity.this, "bp_slide_out_to_bottom"));
            }
        });
        mTitleTv = (TextView) findViewById(MResource.findViewId(mContext,"tv_title"));
        mTitleTv.setText(getResources().getString(R.string.acc_manager_layout_string_fix_pwd));
        mFixPwdOkBtn = (RelativeLayout) findViewById(MResource.findViewId(mContext,"btn_ty_fix_pwd_ok"));
        mFixPwdOkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fixPasswordCommit();
            }
        });
        mPasswordOld = (EditText) findViewById(MResource.findViewId(mContext,"et_password_old"));
        mPasswordNew = (EditText) findViewById(MResource.findViewId(mContext,"et_password_new"));
        mPasswordNewAgain = (EditText) findViewById(MResource.findViewId(mContext,"et_password_new_again"));
        BPPlatformEntry.getInstance().initScreenOrientation(TYFixPwdActivity.this);
    }

    /**
     * Opens the soft keyboard 600 ms later on the Timer's thread; cancelling inside run makes the
     * task fire only once and lets the timer thread end.
     */
    public void showKeyBoard(){
        final Timer timer = new Timer();
        timer.schedule(new TimerTask(){         
            @Override  
            public void run() {  
                timer.cancel();
                InputMethodManager inputManager =  
                        (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
            }         
        }, 600); 
    }

    /**
     * Empties all three password fields.
     */
    public void cleanUp(){
        mPasswordOld.setText("");
        mPasswordNew.setText("");
        mPasswordNewAgain.setText("");
    }

    /**
     * Checks run in a fixed order: old format, new format, confirm format, new equals confirm, new
     * differs from old. The first failing check shows one toast and sends nothing. For example,
     * new "pass1234" with confirm "pass1235" passes the format checks if checkPwd accepts them,
     * then fails the match check and focuses the confirm field.
     */
    @SuppressLint("ShowToast")
	private void fixPasswordCommit(){
        // Values are trimmed, so " abc123 " is checked and sent as "abc123".
        mOld = mPasswordOld.getText().toString().trim();
        mNew = mPasswordNew.getText().toString().trim();
        mNewAgain = mPasswordNewAgain.getText().toString().trim();
        // The uid is read before validation and passed unchanged to the request.
        String uid = BPUserInfo.getInstance().getUid();
        if(!BPCommonUtil.checkPwd(mContext,mOld)){//密码
            mPasswordOld.requestFocus();
            BPToast.makeText(mContext, (MResource.findString(mContext, "bp_fix_password_old_pwd_error")));
        }else if(!BPCommonUtil.checkPwd(mContext,mNew)){
            BPToast.makeText(mContext, (MResource.findString(mContext, "bp_public_password_illegal_format_new")));
        }else if(!BPCommonUtil.checkPwd(mContext,mNewAgain)){
            BPToast.makeText(mContext, (MResource.findString(mContext, "bp_public_password_illegal_format_new_again")));
        }else if(!mNew.equals(mNewAgain)){
            mPasswordNewAgain.requestFocus();
            BPToast.makeText(mContext, (MResource.findString(mContext, "bp_fix_password_not_match")));
        }else if(mOld.equals(mNew)){
            mPasswordNew.requestFocus();
            BPToast.makeText(mContext, (MResource.findString(mContext, "bp_fix_password_nochanged")));
        }else{
            BPUserInfo.getInstance().getLoginBy();
            // Both the new password and its confirmation are sent; the reply arrives later as
            // message 26 on mHandler.
            BPHttpAction.updatePasswd(mOld, uid, mNew,mNewAgain, mHandler);
        }
    }

    /**
     * Bound to the main looper so that toasts, finish and the keyboard call run on the UI thread
     * even when the reply is posted from another thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 26:
                    // msg.obj holds the raw reply text. If it does not parse as JSON or has no
                    // "result" key, ret keeps the whole raw text and reaches tip, which shows it
                    // after "errcode=".
                    String ret = msg.obj.toString();
                    try {
                        JSONObject info = new JSONObject(ret);
                        ret = info.getString("result");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    Log.e("ret", ret.toString());
                    // Only the exact string "0" counts as success.
                    if("0".equals(ret)){
                        hideKeyBorad();
                        finish();
                        BPToast.makeText( TYFixPwdActivity.this.mContext, (MResource.findString(TYFixPwdActivity.this.mContext, "bp_fix_password_successed")));
                        //同步更新帐号密码
                        String newPwd=TYFixPwdActivity.this.mPasswordNew.getText().toString().trim();
                        // The new password is read again from the field, which still holds the
                        // same trimmed text as mNew. It becomes the default password and is also
                        // saved against the current default account.
                        BPPrivateFile.setDefalutPassword(mContext,newPwd);
                        String tAccount=BPPrivateFile.getDefaultAccount(TYFixPwdActivity.this.mContext);
                        BPPrivateFile.saveMyAccByFixPassword(mContext, tAccount, newPwd);
                        //更新收集的账号密码
                        try {
                            // The account name and password are DES-encrypted before being handed
                            // to BPAccountHelper; any exception here is dropped, so the success
                            // toast and finish are unaffected.
                            String currentUserName = DES.encryptDES(tAccount);
                            String newPasswd	= DES.encryptDES(newPwd);
                            BPAccountHelper.updatePasswd(mContext, currentUserName, newPasswd);
                        } catch (Exception e) {
                        }
                    }else{
                        tip(ret);
                    }
                    break;
            }
        }
    };

    /**
     * Uses the decor view's window token, so it closes the keyboard whichever field holds focus.
     */
    private void hideKeyBorad(){
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Maps a server result code to a toast string. For example, "20008" and "20002" reuse the same
     * messages as the local mismatch and old-password checks. Any unlisted code, such as "30001",
     * shows the bp_fix_password_error text followed by "errcode=30001".
     */
    private void tip(String ret){
        if("20008".equals(ret)){
            BPToast.makeText(mContext, (MResource.findString(mContext, "bp_fix_password_not_match")));
        }else if("20002".equals(ret)){
            BPToast.makeText(mContext, (MResource.findString(mContext, "bp_fix_password_old_pwd_error")));
        }else if("10004".equals(ret)){
            BPToast.makeText(mContext, (MResource.findString(mContext, "bp_err_network_error")));
        }else if("20010".equals(ret)){
            BPToast.makeText(mContext, (MResource.findString(mContext, "bp_fix_password_acc_frozen")));
        }else if("20015".equals(ret)){
            BPToast.makeText(mContext, (MResource.findString(mContext, "bp_err_invalid_password")));
        }else if("10008".equals(ret)){
            BPToast.makeText(mContext, (MResource.findString(mContext, "bp_err_frequent_submit")));
        }else if("20003".equals(ret)){
            BPToast.makeText(mContext, (MResource.findString(mContext, "bp_err_user_not_login")));
        }else if("10007".equals(ret)){
            BPToast.makeText(mContext, (MResource.findString(mContext, "bp_err_unknown_error")));
        }else if("10006".equals(ret)){
            BPToast.makeText(mContext, (MResource.findString(mContext, "bp_err_invaild_param_value")));
        }else {
            BPToast.makeText(mContext, (getString(MResource.findString(mContext, "bp_fix_password_error")) + "errcode="+ret));
        }
    }
}
