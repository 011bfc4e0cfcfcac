/*
 * Last registration step: the user types a password twice and confirms. okRegisterClick checks
 * that the two entries match and passes BPCommonUtil.checkPwd, DES-encrypts the phone and
 * password, and sends them through BPHttpAction.manualRegister with a handler on the main looper.
 * The handler hides the progress dialog and parses the JSON reply. On result 0 the account is
 * written to BPAccountHelper, BPPrivateFile, BPUserInfo and PrefUtil and login is completed
 * through BPLoginUtil; other codes show a toast. phone and verifyCode are set only by the
 * four-argument constructor.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.widget.BPProgressDialog;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import org.json.JSONException;
import org.json.JSONObject;

public class TYRegisterSetPwd extends RelativeLayout{	
	private RelativeLayout mView;
	private Context mContext;
	private ImageView iv_back;
	private EditText pwdEditText;
	private EditText pwd2EditText;
	private Button registerOkBtn;
	/**
	 * pwd and pwd2 are read at each confirm; phone and verifyCode stay null unless the
	 * four-argument constructor was used.
	 */
	String pwd,pwd2,phone,verifyCode;
	
	public TYRegisterSetPwd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}
	
	public TYRegisterSetPwd(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}
	
	public TYRegisterSetPwd(Context context) {
		super(context);
		this.mContext = context;
		init();
	}
	
	/**
	 * Meant for building in code once the phone and verification code are known; both are stored
	 * before init runs.
	 */
	public TYRegisterSetPwd(Context context, String phone, String verifyCode) {
		super(context);
		this.mContext = context;
		this.phone = phone;
		this.verifyCode = verifyCode;
		init();
	}
	
	private void init(){
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "ty_view_set_pwd"), 
				this);
		iv_back = (ImageView) mView.findViewById(MResource.findViewId(mContext, "ty_iv_left_btn"));
        pwdEditText = (EditText)mView.findViewById(MResource.findViewId(mContext, "et_ty_setpwd_pwd"));
        pwd2EditText = (EditText)mView.findViewById(MResource.findViewId(mContext, "et_ty_setpwd_repwd"));
        registerOkBtn = (Button)mView.findViewById(MResource.findViewId(mContext, "btn_setpwd_ok"));
	    
        iv_back.setOnClickListener(new OnClickListener(){
        	@Override
			public void onClick(View v) {
        		BPLoginViewsHelper.showPrevious();
        	}
        	
        });
        registerOkBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				okRegisterClick();				
			}
        	
        });
	}
	
	/**
	 * 点击确认注册的响应
	 */
	private void okRegisterClick(){
		pwd = pwdEditText.getText().toString();
		pwd2= pwd2EditText.getText().toString();
		// Equality is checked before strength: for example "abc123" and "abc124" give the mismatch
		// toast, and checkPwd is never called.
		if(!pwd.equals(pwd2)){
			Toast toast = Toast.makeText(mContext, MResource.findString(mContext, "bp_public_account_illegal_repwd"),
					Toast.LENGTH_SHORT);
			toast.show();
		}else if(BPCommonUtil.checkPwd(mContext, pwd) && BPCommonUtil.checkPwd(mContext, pwd2)){
			try {
				// pwd is replaced by its cipher text, so after this the field no longer holds what
				// was typed; if either encryption throws, the stack trace is printed and no dialog
				// or request follows.
				pwd = DES.encryptDES(pwd);
				// The registration type is passed as the literal "3", and the verification code is
				// sent unencrypted.
				registerAccount(DES.encryptDES(phone), pwd, "3", verifyCode);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}
	
	//提交注册
	private void registerAccount(String username, String password,String registerType,String verifyCode) {

		// The dialog is shown before the request is sent, so it is up before any reply can reach
		// the handler.
		showLoading();
		BPHttpAction.manualRegister(username, password,registerType,verifyCode, mHandler);
	}
	
	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread, where toasts and the
	 * dialog are touched, whichever thread sends the message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg){
			// Message codes other than these two fall through without hiding the dialog.
			switch(msg.what){
			case 28://手动登陆成功
				HideLoading();
				parseRegisterResult(msg.obj.toString());
			    break;
			case 23://登陆失败
				HideLoading();
				Toast toast = Toast.makeText(mContext, "网络异常，请您稍后再试", Toast.LENGTH_SHORT);
				toast.show();
				break;
			}
		    super.handleMessage(msg);
	    }
	};
	@SuppressLint("ShowToast")
	private void parseRegisterResult(String ret){
		  // result starts at -1, so a reply that does not parse or has no "result" matches none of
		  // the codes and ends at the generic failure toast; because result is read before
		  // userInfo, a reply that has a result but no userInfo keeps its code.
		  int result = -1;
		  JSONObject json = null;
		  JSONObject userInfo = null;
		try {
			json = new JSONObject(ret);
			result = json.getInt("result");
			userInfo = json.getJSONObject("userInfo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
      if((0==result)){
			try {
				String uid = userInfo.getString("id");
				String token = userInfo.getString("token");
				String username = userInfo.getString("username");
				System.out.printf("username=%s\n", username);
				String password = userInfo.getString("password");
				String createTime = userInfo.getString("create_time");
				int status = userInfo.getInt("status");
				String phone = userInfo.getString("phone");
				/**
				 * 保存账号到公共空间
				 */
				System.out.println("保存账号到公共空间账号："+username);
				// saveAccount receives username and password exactly as the server returned them,
				// while the default account and password below receive the DES-decrypted forms.
				BPAccountHelper.saveAccount(mContext, username, password);
				BPUserInfo user=BPUserInfo.getInstance();
				user.setUserName(username);
				String tuser=username; String tpwd=password;
				// If decryption throws, tuser and tpwd keep the raw server values and those are
				// saved as the defaults.
				try {
					tuser=DES.decryptDES(tuser);
					tpwd=DES.decryptDES(tpwd);
				} catch (Exception e) {
					e.printStackTrace();
				}
				user.setUid(uid);
				user.setToken(token);
				user.setPhone(phone);
				user.setStatus(status);
				user.setCreateTime(createTime);
				user.setGuest(false);
				
				/**
				 * 保存账号到公共空间当前账号
				 */
				System.out.println("保存当前账号tuser："+tuser);
				BPPrivateFile.setDefalutAccount(mContext, tuser);
				BPPrivateFile.setDefalutPassword(mContext, tpwd);
				
				System.out.println("保存到账号列表账号tuser："+tuser);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// These calls sit outside the inner try, so the login flags are set and success is
			// reported even if reading a field above threw.
			PrefUtil.setAutoTrue(mContext);
			PrefUtil.setIsLoginThird(mContext, false);
            BPUserInfo.getInstance().setLoginBy(0);
            if(!BPUserInfo.getInstance().isLogin()){
                BPUserInfo.getInstance().setIsLogin(true);
            }
			// The login dialog is dismissed before doLoginSuccessed is called, after all user
			// fields and flags have been set.
			BPLoginUtil.dismissDiag();
            BPLoginUtil.doLoginSuccessed();
			Toast.makeText(mContext.getApplicationContext(), 
					MResource.findString(mContext, "bp_register_result_successed"), Toast.LENGTH_SHORT).show();
		}else if(10001==result){
			Toast.makeText(mContext.getApplicationContext(), 
					MResource.findString(mContext, "bp_register_result_have_blank"), Toast.LENGTH_SHORT).show();
		}else if(20001 ==result){
            Toast.makeText(mContext.getApplicationContext(), 
                	MResource.findString(mContext, "bp_register_result_existed"), Toast.LENGTH_SHORT).show();
		}else if(10002==result){
		    Toast.makeText(mContext.getApplicationContext(), 
		                 MResource.findString(mContext, "bp_register_result_err_verifyCode"), Toast.LENGTH_SHORT).show();
		}else if(20005==result){
	           Toast.makeText(mContext.getApplicationContext(), 
	                   MResource.findString(mContext, "bp_register_result_phone_existed"), Toast.LENGTH_SHORT).show();
		}else if(10004==result){
				Toast toast = Toast.makeText(mContext, MResource.findString(mContext, "bp_find_pwd_network_error"),
						Toast.LENGTH_SHORT);
				toast.show();
		}
		else{
			Toast.makeText(mContext.getApplicationContext(), 
                MResource.findString(mContext, "bp_register_result_failed"), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Created lazily on the first showLoading.
	 */
	private BPProgressDialog mProgressDialog = null;
	private void showLoading(){
		if (mProgressDialog == null){
			mProgressDialog = new BPProgressDialog(mContext).setMessage(
					MResource.findString(mContext, "bp_register_loading"));
		}
		mProgressDialog.show();
	}
	
	private void HideLoading(){
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Nulled after dismissal, so the next showLoading builds a new dialog.
			mProgressDialog = null;
		}
	}
}
