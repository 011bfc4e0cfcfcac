// Stand-in for the Weibo SDK's single sign-on (com.sina.weibo.sdk.auth.sso.SsoHandler, vendor SDK on no
// registry), a sign-in service. authorize opens the "Weibo authorisation screen": an activity request
// (code 32973) whose Intent carries the Weibo uid of this device, read from the setting weibo_uid in the
// SharedPreferences file "signin_standin" (none set: no account). The screen's answer comes back through
// the activity's onActivityResult to authorizeCallBack: RESULT_OK with a uid signs that uid in,
// RESULT_OK without one is a failure, anything else a cancel.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    public static final int REQUEST_CODE_SSO_AUTH = 32973;
    public static final String ACTION_AUTHORIZE = "com.sina.weibo.standin.AUTHORIZE";
    public static final String EXTRA_UID = "uid";

    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        this.listener = listener;
        Intent intent = new Intent(ACTION_AUTHORIZE);
        intent.putExtra(EXTRA_UID, activity.getSharedPreferences("signin_standin", Context.MODE_PRIVATE)
                .getString("weibo_uid", null));
        activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        String uid = data == null ? null : data.getStringExtra(EXTRA_UID);
        if (resultCode != Activity.RESULT_OK) {
            listener.cancel();
        } else if (uid == null || uid.length() == 0) {
            listener.onFailure(new WbConnectErrorMessage("no Weibo account on this device"));
        } else {
            listener.onSuccess(new Oauth2AccessToken(uid));
        }
    }
}
