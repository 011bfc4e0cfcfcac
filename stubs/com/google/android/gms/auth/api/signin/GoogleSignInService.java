// Stand-in for Google Play services' sign-in service behind Auth.GoogleSignInApi and GoogleSignIn, a
// sign-in service. getSignInIntent is the "Google account picker": its Intent carries the Google account
// id of this device, read from the setting google_account_id in the SharedPreferences file
// "signin_standin" (none set: no account). The picker's answer is the Intent it returns: with an id it
// signs that account in (it becomes the last signed-in account), without one the sign-in is cancelled.
// signOut forgets the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class GoogleSignInService implements GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.standin.SIGN_IN";
    public static final String EXTRA_ACCOUNT_ID = "account_id";

    static GoogleSignInAccount lastSignedIn;

    @Override
    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_ACCOUNT_ID, client.getContext()
                .getSharedPreferences("signin_standin", Context.MODE_PRIVATE).getString("google_account_id", null));
        return intent;
    }

    @Override
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (id == null || id.length() == 0) {
            return new GoogleSignInResult(null, new Status(Status.SIGN_IN_CANCELLED));
        }
        lastSignedIn = new GoogleSignInAccount(id);
        return new GoogleSignInResult(lastSignedIn, new Status(Status.SUCCESS));
    }

    @Override
    public PendingResult<Status> signOut(GoogleApiClient client) {
        lastSignedIn = null;
        return new PendingResult<Status>() {
            @Override
            public void setResultCallback(final ResultCallback<? super Status> callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(new Status(Status.SUCCESS));
                    }
                });
            }
        };
    }
}
