/*
 * Runs a Google sign-in and then a platform login keyed by the Google account id, with a loading
 * dialog shown while it works. onCreate first looks for an account already signed in on the
 * device. If one exists, its id is stored in BPUserInfo and preferences and passed straight to
 * BPLoginUtil.googleLogin. Otherwise GoogleLoginHelper.signIn starts the interactive flow, whose
 * result returns through onActivityResult into handleSignInResult. The single mGoogleSignListener
 * is registered with the helper and also handed to BPLoginUtil, and its success and failure
 * callbacks hide the dialog and finish the activity.
 */
package com.bp.sdkplatform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.login.GoogleLoginHelper;
import com.bp.sdkplatform.login.GoogleSignListener;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.DialogUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Scope;

import java.util.Set;

public class TYGoogleLoginActivity extends FragmentActivity{
	private static final String TAG = "Joe";
    /**
     * Created in onCreate, so every later lifecycle method that touches it relies on onCreate
     * having run first.
     */
    private DialogUtil mDialogUtil = null;
    private GoogleLoginHelper mLogin;
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        mDialogUtil = new DialogUtil();
        mLogin = new GoogleLoginHelper(this);
        // The listener is set before signIn can run, because the interactive flow reports its
        // outcome through it.
        mLogin.setGoogleSignListener(mGoogleSignListener);
        
        mDialogUtil.showLoading(this, getString(MResource.findString(this, "bp_cy_loading")));
        // A null result means no account is signed in on this device, so the else branch starts
        // the interactive flow.
        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(this);
        if (null != acct){
        	String usernmae = acct.getDisplayName();
        	String email = acct.getEmail();
            String ID = acct.getId();
            Set<Scope> GrantedScope = acct.getGrantedScopes();
            Log.d(TAG, "getLastSignedInAccount, GoogleLoginHelper Success!usernmae: "+usernmae 
            		+ "email: " + email
                	+ "Id: " + ID
                	+ "GrantedScope: " + GrantedScope);
            // The id is kept both in memory and in preferences before the server login starts.
            BPUserInfo.getInstance().setGoogleId(ID);
            PrefUtil.setPref(PrefUtil.GOOGLEID, ID);
            loginSdk(ID);
        }else{
        	mLogin.signIn();
        }
    }
    
    /**
     * Success and failure both end the activity; the logout callbacks are empty because this
     * activity only logs in.
     */
    GoogleSignListener mGoogleSignListener = new GoogleSignListener() {
        @Override
        public void googleLoginSuccess(String account) {
            Log.d("joe", "----->> GoogleLoginHelper Sussessed.");
            mDialogUtil.hideLoading();
            finish();
        }

        @Override
        public void googleLoginFail(String exceptionReasion) {
            Log.d("onFailed", exceptionReasion);
            BPToast.makeText(TYGoogleLoginActivity.this,MResource.findString(TYGoogleLoginActivity.this, "bp_login_failed"));
            mDialogUtil.hideLoading();
            finish();
        	
        }

        @Override
        public void googleLogoutSuccess() {
        }

        @Override
        public void googleLogoutFail() {
        }

    };
    @Override
    protected void onStart() {
        super.onStart();
        // Shown again on every start because onStop hides it, so returning from the sign-in screen
        // restores the indicator.
        mDialogUtil.showLoading(this, getString(MResource.findString(this, "bp_cy_loading")));
        if (mLogin != null) {
        	mLogin.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mDialogUtil.hideLoading();
        if (mLogin != null) {
        	mLogin.onStop();
        }
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.d("Joe", "---->> onBackPressed() called");
        mDialogUtil.hideLoading();
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for the helper's own request code are parsed; any other result is ignored.
		if (requestCode == GoogleLoginHelper.GOOGLE_LOGIN_REQUEST_CODE) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			mLogin.handleSignInResult(result);
		}
	}
	
    /**
     * The id is trimmed first, so "x.apps.googleusercontent.com " passes. An id without the suffix
     * logs a warning, shows a long toast and finishes the activity.
     */
    private void validateServerClientID() {
        String clientId = BPConstant.GOOGLE_SERVER_CLIENT_ID;
        String suffix = ".apps.googleusercontent.com";
        if (!clientId.trim().endsWith(suffix)) {
            String message = "Invalid server client ID in strings.xml, must end with " + suffix;

            Log.w(TAG, message);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            finish();
        }
    }
    
    private void loginSdk(final String id) {
    	// Passing the shared listener means the server login's outcome also hides the dialog and
    	// closes this activity.
    	BPLoginUtil.googleLogin(this, id, mGoogleSignListener);
    }
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "---->> TYGoogleLoginActivity onDestroy()");
        mDialogUtil.hideLoading();
		super.onDestroy();
	}
}
