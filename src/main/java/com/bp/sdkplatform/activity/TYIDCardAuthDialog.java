/*
 * Collects a real name and an ID card number, posts them to the auth endpoint and reports the
 * outcome to a TYRealNameAuthListener. The OK button checks that neither trimmed field is empty,
 * then sends CLICK_OK_BTN to a main-thread Handler. That handler fills the shared params map,
 * shows a progress dialog and calls requestHttp. requestHttp posts from a background thread and
 * sends the response text back as AUTH_REQUEST_CALLBACK, which hides the progress dialog and runs
 * parseAuthResult on the main thread. The listener receives AUTH_SUCCESSED, AUTH_FAIL or
 * AUTH_CANCEL; cancel comes from either the back icon or the back key.
 */
package com.bp.sdkplatform.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.listener.TYRealNameAuthListener;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.widget.BPProgressDialog;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TYIDCardAuthDialog extends Dialog {
	private static final String TAG = "TYIDCardAuthDialog";
	private RelativeLayout mOkLayout;
	private ImageView mback;
	private EditText et_userName;
	private EditText et_idCard;
	private String mUserName;
	private String mIdCard;
	//验证回调方法
	private TYRealNameAuthListener mListener;
	/**
	 * Kept for resource lookups, since the layout, view ids and strings are all resolved by name
	 * through MResource.
	 */
	private Context mContext;
	public TYIDCardAuthDialog(Context context) {
		super(context);
		this.mContext = context;
	}
	
	public TYIDCardAuthDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}
	
	/**
	 * May stay unset; every callback site checks for null before calling it.
	 */
	public void setAuthListener(TYRealNameAuthListener listener){
		mListener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.findLayout(mContext, "ty_view_idcard_auth"));
		et_userName = (EditText) findViewById(MResource.findViewId(mContext, "et_ty_idcard_name"));
		et_idCard = (EditText) findViewById(MResource.findViewId(mContext, "et_ty_idcard_number"));
		mOkLayout = (RelativeLayout) findViewById(MResource.findViewId(mContext, "ty_ll_idcard_auth_btn"));
		
		mback = (ImageView) findViewById(MResource.findViewId(mContext, "ty_iv_left_btn"));
		// The back icon reports cancel and then asks the platform entry to dismiss the
		// registration dialog.
		mback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//回调实名认证取消
				if(mListener!=null){
					mListener.callback(BPPlatformEntry.AUTH_CANCEL);
				}
				BPPlatformEntry.getInstance().dismissRealNameRegistration();
			}
		});
		
		mOkLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mUserName = et_userName.getText().toString().trim();
				mIdCard = et_idCard.getText().toString().trim();
				
				// The name is checked before the card number, so when both are empty only the name
				// field gets focus and a toast.
				if("".equals(mUserName)){
					et_userName.requestFocus();
					BPToast.makeText(mContext, MResource.findString(mContext, "ty_IDCard_auth_name_empty"));
					
				}else if("".equals(mIdCard)){
					et_idCard.requestFocus();
					BPToast.makeText(mContext, MResource.findString(mContext, "ty_IDCard_auth_idcard_empty"));
				}else{
					// The request is set up inside the handler, so the params and the progress
					// dialog are always built on the main thread.
					mHandler.sendEmptyMessage(CLICK_OK_BTN);
				}
			}
		});
	}

	private BPProgressDialog mLoginDiag = null;
	private static final int CLICK_OK_BTN = 0;
	private static final int AUTH_REQUEST_CALLBACK = 1;
	
	/**
	 * Reused for each submission and cleared first, so no value from an earlier attempt stays in
	 * the map. It is filled on the main thread and read by the request thread.
	 */
	private Map<String,String> params  = new HashMap<String, String>();
	/**
	 * Bound to the main looper, so messages sent from the request thread are handled on the UI
	 * thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case CLICK_OK_BTN:
				params.clear();
				params.put("uid", BPUserInfo.getInstance().getUid());
				params.put("name", mUserName);
				params.put("card_no", mIdCard);
				params.put("token", BPUserInfo.getInstance().getToken());
				showLoading(mContext);
				requestHttp();
				break;
			case AUTH_REQUEST_CALLBACK:
				hideLoading();
				parseAuthResult(msg.obj.toString());
				break;
			}
		};
	};
	
	private void requestHttp() {
        // When there is no network, the method only shows a toast and hides the loading dialog;
        // the listener gets no callback.
        if (!HttpUtil.checkNetWorkStatus(mContext)) {
        	BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_public_net_unuse"));
            hideLoading();
        } else {
            new Thread() {
                public void run() {
                	Looper.prepare();
                	try {
                		// HttpURLConnection.getInputStream throws for error status codes, so those
                		// responses, like I/O failures, end up in the catch block.
                		HttpURLConnection conn = (HttpURLConnection) HttpUtil.sendPostRequest(BPConstant.BP_PATH_AUTH, params, null);
						String ret =  HttpUtil.read2String(conn.getInputStream())
                				.toString();
                		
                		Log.d("joe", "ret = " + ret);
						mHandler.obtainMessage(AUTH_REQUEST_CALLBACK, ret).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						// Posted to the main thread because the toast and the dialog must be
						// touched there; the listener then gets AUTH_FAIL.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								hideLoading();
								BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_network_error"));
								//回调失败状态
								if(mListener!=null){
									mListener.callback(BPPlatformEntry.AUTH_FAIL);
								}
							}
						});
					}
                	Looper.myLooper().quit();
                	Looper.loop();
                };
            }.start();
        }
    }
	private void parseAuthResult(String ret) {
		// The default of -1 makes bad JSON or a missing "result" key fail. For example, a non-JSON
		// body leaves -1, which matches no known code and shows "resultcode-1" followed by the
		// failure text.
		int result = -1;
		try {
			JSONObject jobj = new JSONObject(ret);
			result = jobj.getInt("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// On success the user is flagged as authenticated, both this dialog and the registration
		// are dismissed, and AUTH_SUCCESSED is reported.
		if (0 == result) {
			BPUserInfo.getInstance().setAuth(true);
			BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "ty_IDCard_auth_success"));
			this.dismiss();
			BPPlatformEntry.getInstance().dismissRealNameRegistration();
		//回调成功状态								
			if(mListener!=null){
				mListener.callback(BPPlatformEntry.AUTH_SUCCESSED);
			}
		}else { 
            // Each known nonzero code picks its own message resource, and the listener then gets
            // AUTH_FAIL.
            if (20003 == result) {
            	BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_err_user_not_login"));
            } else if(80001 == result){
            	BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "ty_params_imcomplete"));
            } else if(80003 == result){
            	BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "ty_name_illegal_format"));
            } else if(80004 == result){
            	BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "ty_IDCard_illegal_format"));
            } else if (80008 == result) {
            	BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "ty_IDCard_Center_is_busy"));
            } else if (90033 == result) {
            	BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "ty_IDCard_not_exist"));
            } else if (90099 == result) {
            	BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "ty_IDCard_auth_failed"));;
            } else {
                // An unlisted code is shown in the toast; for example, 12345 gives
                // "resultcode12345" followed by the generic failure text.
                BPToast.makeText(mContext.getApplicationContext(), "resultcode"+result+mContext.getString(MResource.findString(mContext, "ty_IDCard_auth_failed")));
            }
          //回调失败状态
            if(mListener!=null){
            	mListener.callback(BPPlatformEntry.AUTH_FAIL);
            }
        }
	}

	private void showLoading(Context ctx) {
        // Created lazily, and the message is set only when the dialog is first built.
        if (mLoginDiag == null) {
            mLoginDiag = new BPProgressDialog(ctx);
            mLoginDiag.setMessage(MResource.findString(ctx, "ty_IDCard_authing"));
        }
        mLoginDiag.show();
    }
    
    private void hideLoading() {
        if (mLoginDiag != null) {
            mLoginDiag.dismiss();
            // Set to null so the next showLoading builds a new dialog; calling this when nothing
            // is shown does nothing.
            mLoginDiag = null;
        }
    }
    
    @Override
    public void onBackPressed() {
    	// The back key behaves like the back icon, reporting cancel and dismissing the
    	// registration.
    	super.onBackPressed();
		if(mListener!=null){
			mListener.callback(BPPlatformEntry.AUTH_CANCEL);
		}
		BPPlatformEntry.getInstance().dismissRealNameRegistration();
    }
}
