// Stand-in for the Facebook SDK's LoginManager (com.facebook.login.LoginManager), a sign-in service.
// logInWithReadPermissions opens the "Facebook login screen": an activity request (code 64206) whose
// Intent carries the Facebook user id of this device, read from the setting facebook_user_id in the
// SharedPreferences file "signin_standin" (none set: no account). The screen's answer comes back through
// the activity's onActivityResult to the CallbackManager: RESULT_OK with that Intent signs the user in,
// RESULT_OK without a user id is an error, anything else a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.standin.LOGIN";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_PERMISSIONS = "permissions";

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
                        if (resultCode != Activity.RESULT_OK) {
                            callback.onCancel();
                        } else if (userId == null || userId.length() == 0) {
                            callback.onError(new FacebookException("no Facebook account signed in on this device"));
                        } else {
                            AccessToken token = new AccessToken(userId);
                            AccessToken.setCurrentAccessToken(token);
                            callback.onSuccess(new LoginResult(token));
                        }
                        return true;
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_USER_ID, activity.getSharedPreferences("signin_standin", Context.MODE_PRIVATE)
                .getString("facebook_user_id", null));
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
