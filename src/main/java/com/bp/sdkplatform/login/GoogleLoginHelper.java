/*
 * Wraps Google Sign-In through a GoogleApiClient tied to one FragmentActivity. The constructor
 * builds the client, auto-managed by that activity, and connects it at once. signIn starts
 * Google's sign-in screen with GOOGLE_LOGIN_REQUEST_CODE, and the host activity has to turn the
 * returned data into a GoogleSignInResult and pass it to handleSignInResult. A successful result
 * stores the Google id and continues through BPLoginUtil.googleLogin, while failed results,
 * connection failures and sign-out results go to the GoogleSignListener. Each listener call is
 * skipped while no listener is set, so setGoogleSignListener should run before signIn.
 */
package com.bp.sdkplatform.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.PrefUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class GoogleLoginHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * The host compares this code in onActivityResult to find the sign-in result.
     */
    public static final int GOOGLE_LOGIN_REQUEST_CODE = 100;
    private static final String TAG = "GoogleLoginHelper";

    private FragmentActivity mActivity;
    private GoogleApiClient mClient;


    private GoogleSignListener mSignListener;

    /**
     * The client is built and connect is requested before any listener can be attached, so an
     * early connection failure is logged but reaches no listener.
     */
    public GoogleLoginHelper(FragmentActivity context) {
        this.mActivity = context;
        buildGoogleClient();
        connect();
    }

    public GoogleApiClient getGoogleLoginClient() {
        return mClient;
    }

    public void connect() {
        if (mClient != null) {
            mClient.connect();
        }
    }

    public void disconnect() {
        if (mClient != null && mClient.isConnected()) {
            mClient.disconnect();
        }
    }

    public void signIn() {
        // Throws if mClient is null; in practice it is set by the constructor, so signIn relies on
        // construction having succeeded.
        Intent signIntent = Auth.GoogleSignInApi.getSignInIntent(mClient);
        mActivity.startActivityForResult(signIntent, GOOGLE_LOGIN_REQUEST_CODE);
    }

    public void signOut() {
        // The result arrives asynchronously, and success and failure map to googleLogoutSuccess
        // and googleLogoutFail respectively.
        Auth.GoogleSignInApi.signOut(mClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                if (status.isSuccess()) {
                    if (mSignListener != null) {
                        mSignListener.googleLogoutSuccess();
                    }
                } else {
                    if (mSignListener != null) {
                        mSignListener.googleLogoutFail();
                    }
                }
            }
        });
    }


    public boolean isConnected() {
        // A helper without a client reports false instead of throwing.
        return mClient != null ? mClient.isConnected() : false;
    }

    public void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            Log.d(TAG, "GoogleLoginHelper Success! usernmae: " + acct.getDisplayName()
                    + " email: " + acct.getEmail()
                    + " Id: " + acct.getId() + " GrantedScope: " + acct.getGrantedScopes());
            BPUserInfo.getInstance().setGoogleId(acct.getId());
            // The id is kept both in memory on BPUserInfo and in preferences under
            // PrefUtil.GOOGLEID before the SDK login starts.
            PrefUtil.setPref(PrefUtil.GOOGLEID, acct.getId());
            // The same listener, possibly null, is passed on, so the final success or failure of
            // the SDK login is reported by BPLoginUtil.
            BPLoginUtil.googleLogin(mActivity, acct.getId(),mSignListener);
        } else {
            Log.d(TAG, "GoogleLoginHelper Failed. failed code: " + result.getStatus());
            if (mSignListener != null) {
                mSignListener.googleLoginFail(result.toString());
            }
        }
    }

    public void onStart() {
        if (mClient != null) {
            mClient.connect();
        }
    }

    public void onStop() {
        if (mClient != null && mClient.isConnected()) {
            // stopAutoManage releases the activity's auto-managed slot before disconnecting; both
            // steps are skipped when the client is not connected.
            mClient.stopAutoManage(mActivity);
            mClient.disconnect();
        }
    }

    public void setGoogleSignListener(GoogleSignListener googleSignListener) {
        this.mSignListener = googleSignListener;
    }

    private void buildGoogleClient() {
        // DEFAULT_SIGN_IN plus email, id and profile, so the account returned on success carries
        // the display name, email and id that are logged below.
        GoogleSignInOptions mOptions = new GoogleSignInOptions.Builder
                (GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestProfile()
                .build();
        // enableAutoManage allows one auto-managed client per activity by default, so a second
        // helper for the same activity can be built only after the first one's onStop has called
        // stopAutoManage.
        mClient = new GoogleApiClient.Builder(mActivity)
                .enableAutoManage(mActivity, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, mOptions)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(TAG, "Google Sign-In onConnected.");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended: googleApiClient.connect()");
        // Asks for a new connection right away after any suspension cause.
        mClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed: connectionResult.toString() = "
                + connectionResult.toString());
        // Connection failures reach the listener as googleLoginFail, the same path used for a
        // failed sign-in.
        if (mSignListener != null) {
            mSignListener.googleLoginFail(connectionResult.toString());
        }
    }


}
