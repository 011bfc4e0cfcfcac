// Stand-in for the QQ Open SDK (com.tencent.tauth.Tencent, vendor jar on no registry), a sign-in service.
// login opens the "QQ authorisation screen": an activity request (code 11101) whose Intent carries the QQ
// openid of this device, read from the setting qq_openid in the SharedPreferences file "signin_standin"
// (none set: no account). The screen's answer comes back through the activity's onActivityResult to
// onActivityResultData: RESULT_OK with an openid completes with {openid, access_token, expires_in}
// (a new token valid for 90 days), RESULT_OK without one is an error, anything else a cancel.
// The session (openid and token) is kept in the Tencent instance.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public static final String ACTION_LOGIN = "com.tencent.standin.LOGIN";
    public static final String EXTRA_OPENID = "openid";
    private static final long TOKEN_SECONDS = 90L * 24 * 3600;

    private final String appId;
    private String openId;
    private String accessToken;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return openId != null && accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("appid", appId);
        intent.putExtra("scope", scope);
        intent.putExtra(EXTRA_OPENID, activity.getSharedPreferences("signin_standin", Context.MODE_PRIVATE)
                .getString("qq_openid", null));
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        String openid = data == null ? null : data.getStringExtra(EXTRA_OPENID);
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
        } else if (openid == null || openid.length() == 0) {
            listener.onError(new UiError(-1, "no QQ account on this device", "no QQ account on this device"));
        } else {
            JSONObject response = new JSONObject();
            try {
                response.put("openid", openid);
                response.put("access_token", UUID.randomUUID().toString());
                response.put("expires_in", String.valueOf(TOKEN_SECONDS));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            listener.onComplete(response);
        }
        return true;
    }

    public JSONObject loadSession(String appId) {
        JSONObject session = new JSONObject();
        try {
            session.put("openid", openId);
            session.put("access_token", accessToken);
            session.put("expires_in", String.valueOf((expiresAt - System.currentTimeMillis()) / 1000));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return session;
    }

    public void initSessionCache(JSONObject session) {
        openId = session.optString("openid", null);
        accessToken = session.optString("access_token", null);
        setAccessToken(accessToken, session.optString("expires_in", "0"));
    }

    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
