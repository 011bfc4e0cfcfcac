/*
 * Runs the SDK's account login and its follow-up work. Each entry point (account and password,
 * guest, QQ, Sina, Facebook, WeChat, Google, miniSDK, or a JSON request from another app) sends a
 * request through BPHttpAction with the shared main-thread mHandler. The handler picks the reply
 * type by message code and passes it to a parser, which fills the BPUserInfo singleton, saves the
 * account and auto-login preferences, and then calls doLoginSuccessed or loginFailedTip. All state
 * is static: mContext holds the context from the last entry point and is used by every later
 * handler step, and mUserName/mPassword carry the credentials from the request to the point where
 * they are saved. The class also fetches the system config that sets server paths and the allowed
 * login and pay modes, and it shows the login, bind-phone, guest-warning and welcome views.
 */
package com.bp.sdkplatform.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bp.sdkplatform.activity.BPLoginDialog;
import com.bp.sdkplatform.activity.BPPlatformActivity;
import com.bp.sdkplatform.activity.BPPublicActivity;
import com.bp.sdkplatform.activity.TYBindPhoneWarningDialog;
import com.bp.sdkplatform.chat.BPMusicController;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.entry.BPSDKInitListener;
import com.bp.sdkplatform.listener.BPLoginListener;
import com.bp.sdkplatform.listener.BPLogoutListener;
import com.bp.sdkplatform.login.BPLoginResult;
import com.bp.sdkplatform.login.BPLoginResultInfo;
import com.bp.sdkplatform.login.BPQQLoginListener;
import com.bp.sdkplatform.login.BPSinaLoginListener;
import com.bp.sdkplatform.login.BPWechatLoginListener;
import com.bp.sdkplatform.login.GoogleSignListener;
import com.bp.sdkplatform.login.TYFBLoginListener;
import com.bp.sdkplatform.widget.BPProgressDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录先关工具类
 * <p/>
 */
public class BPLoginUtil {
    /**
     * Filled from the system config reply by parseSysConfig. initSysConfig then copies these
     * values into preferences.
     */
    static String channelName;
    static int enforceUpdate;
    static String version;

    /**
     * Server mode from the config: 1 and 2 each pick a pair of login/pay paths in initSysConfig.
     * Any other value leaves the BPConstant paths as they are.
     */
    static int status;
    static String androidDownload;

    /**
     * Both arrays are null until parseSysConfig has parsed a config successfully. initSysConfig
     * loops over them, so it needs that parse to have happened first.
     */
    static int[] tyLoginMode;
    static int[] tyPayMode;
    static int tyLanguage;

    /**
     * These accessors read and overwrite the config values in place. A setter call changes what
     * the next initSysConfig writes to preferences.
     */
    public static String getChannelName() {
        return channelName;
    }

    public static void setChannelName(String channelName) {
        BPLoginUtil.channelName = channelName;
    }

    public static int getEnforceUpdate() {
        return enforceUpdate;
    }

    public static void setEnforceUpdate(int enforceUpdate) {
        BPLoginUtil.enforceUpdate = enforceUpdate;
    }

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String version) {
        BPLoginUtil.version = version;
    }

    public static int getStatus() {
        return status;
    }

    public static void setStatus(int status) {
        BPLoginUtil.status = status;
    }

    public static String getAndroidDownload() {
        return androidDownload;
    }

    public static void setAndroidDownload(String androidDownload) {
        BPLoginUtil.androidDownload = androidDownload;
    }

    final static String TAG = "BPLoginUtil";
    /**
     * The context passed to the most recent entry point. Handler callbacks, toasts, preference
     * writes and jump2Login all use it, so an entry point must set it before the reply it triggers
     * arrives.
     */
    private static Context mContext;

    /**
     * The single login dialog. showDiag reuses it while it is non-null; dismissDiag clears it, so
     * the next showDiag builds a new one with the context it is given.
     */
    public static BPLoginDialog mLoginDiaglog;

    /**
     * Each platform listener below is replaced by its own login method and is read only by that
     * platform's case in the handler. mBpLoginListener gets finishLogin(0) on success,
     * finishLogin(1) on failure and onCanceled from dismissDiagListen.
     */
    private static BPLoginListener mBpLoginListener = null;//登录回调
    private static BPSinaLoginListener mSinaLoginListener = null;
    private static BPQQLoginListener mQQLoginListener = null;
    private static BPWechatLoginListener mWechatLoginListener = null;
    private static TYFBLoginListener mFBLoginListener = null;

    private static GoogleSignListener mGoogleSignListener = null;

    private static TYBindPhoneWarningDialog mBindPhoneWarningDialog;

    private static BPSDKInitListener sdkInitListener = null;

    /**
     * Request codes used by getUserInfo and the game-info reply. Their values (2 and 3) differ
     * from the literal codes in the handler's switch (8, 20–23, 27, 30–33, 44, 45, 48), so the
     * cases stay distinct.
     */
    private static final int ID_GET_USER_INFO = 2;
    private static final int ID_GET_GAME_INFO = 3;

    /**
     * Counts wrong-password replies (20002) in loginFailedTip. Nothing in this class resets it.
     */
    private static int count = 0;

    /**
     * 处理网络请求的返回结果
     */
    static Handler mHandler = new Handler(Looper.getMainLooper()) {

        // Runs on the main looper, so parsing, dialogs and listener calls all happen on the UI
        // thread. msg.what picks the reply type and msg.obj holds the reply text. String.valueOf
        // turns a null obj into "null", which then fails JSON parsing in the parsers.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // Account login reply, from the normalLogin request. The spinner is hidden before
                // parsing so it goes away on both the success and the failure path.
                case 22:/* 用户登录的返回结果 */
                    hideLoginLoading();
                    String normalLoginResult = String.valueOf(msg.obj);
                    parseLoginResult(normalLoginResult);
                    break;

                // Guest login reply, from the autoRegister request sent by loginWithUser.
                case 27:/* 游客登录的返回结果 */
                    hideLoginLoading();
                    String guestLoginResult = String.valueOf(msg.obj);
                    parseGuestLoginResult(guestLoginResult);
                    break;

                // Only closes the progress dialog.
                case 23:
                    hideLoginLoading();
                    break;

                // Reports init failure to the listener set by miniSDKLogin. If no listener was
                // set, this does nothing.
                case 8:
                    if (sdkInitListener != null) {
                        sdkInitListener.onFailed();
                    }
                    break;

                // System config reply, from getSysConfig. It is parsed with the mContext stored
                // there.
                case 31:
                    String sysconfigResult = String.valueOf(msg.obj);
                    parseSysConfig(sysconfigResult, mContext);
                    break;

                // The miniSDK reply uses the QQ parser. Either a null result or missing result
                // info is reported as init failure.
                case 33:/* miniSDK登录的返回结果 */
                    String miniResult = String.valueOf(msg.obj);
                    BPLoginResult miniLoginResult = BPJsonParser.parseQQLoginResult(miniResult);
                    if (miniLoginResult == null) {
                        if (sdkInitListener != null) {
                            sdkInitListener.onFailed();
                        }
                        return;
                    }
                    BPLoginResultInfo miniLoginResultInfo = miniLoginResult.getResultInfo();
                    if (null == miniLoginResultInfo) {
                        if (sdkInitListener != null) {
                            sdkInitListener.onFailed();
                        }
                        return;
                    }
                    // Style 3 also sets the QQ auto-login code (1) and the third-party flag, so a
                    // later autoLoginCheck replays this as a QQ login.
                    saveLoginResults(miniLoginResultInfo, 3);
                    String userName = miniLoginResultInfo.getUsername();
                    String passwd = miniLoginResultInfo.getPassword();
                    if (userName != null && passwd != null) {
                        // A failure while writing the default account is ignored, so
                        // BPAccountHelper.saveAccount still runs.
                        try {
                            System.err.println(userName);
                            BPPrivateFile.setDefalutAccount(mContext, userName);
                            BPPrivateFile.setDefalutPassword(mContext, passwd);
                        } catch (Exception e) {

                        }
                        BPAccountHelper.saveAccount(mContext, userName, passwd);//account, password
                    }

                    break;

                // Sina reply. If parsing fails, only a toast is shown and the dialog is not
                // reopened. If result info is present, the login is saved as style 1 (auto-login
                // code 2). Otherwise the dialog is reopened and the server's result code is shown.
                case 20:/* 新浪微博登录的返回结果 */
                    String sinaLoginResult = String.valueOf(msg.obj);
                    BPLoginResult loginResult = BPJsonParser.parseSinaLoginResult(sinaLoginResult);
                    if (null == loginResult) {
                        BPToast.makeText(mContext, MResource.findString(mContext, "bp_login_failed"));
                        return;
                    }
                    BPLoginResultInfo sinaLoginResultInfo = loginResult.getResultInfo();
                    if (null != sinaLoginResultInfo) {
                        // The listener is called only while the auto-login preference is still
                        // off, which is the case for a login started from the dialog. When
                        // autoLoginCheck replays a login, the preference is already on and the
                        // caller is not notified.
                        if (!PrefUtil.isAutoLogin(mContext) && null != mSinaLoginListener) {
                            mSinaLoginListener.onComplete(null, null);
                        }
                        saveLoginResults(sinaLoginResultInfo, 1);
                    } else {
                        jump2Login();
                        int result = loginResult.getResult();
                        loginFailedTip("" + result);
                    }
                    break;

                // QQ reply. It takes the same path as Sina but saves as style 3, which stores
                // auto-login code 1.
                case 21:/* QQ登录的返回结果 */
                    String qqLoginResult = String.valueOf(msg.obj);
                    System.out.println("qqLoginResult======" + qqLoginResult);
                    BPLoginResult qloginResult = BPJsonParser.parseQQLoginResult(qqLoginResult);
                    if (null == qloginResult) {
                        BPToast.makeText(mContext, MResource.findString(mContext, "bp_login_failed"));
                        return;
                    }
                    BPLoginResultInfo qqLoginResultInfo = qloginResult.getResultInfo();
                    if (null != qqLoginResultInfo) {
                        if (!PrefUtil.isAutoLogin(mContext) && null != mQQLoginListener) {
                            mQQLoginListener.onComplete(null, null);
                        }
                        saveLoginResults(qqLoginResultInfo, 3);
                    } else {
                        jump2Login();
                        int result = qloginResult.getResult();
                        loginFailedTip("" + result);
                    }
                    break;

                // Parsing of the user info reply is left to BPUserHttpUtil. getUserInfo sends the
                // request with this code.
                case ID_GET_USER_INFO:
                    BPUserHttpUtil.parseResult(msg.obj.toString());
                    break;

                // Reads status from the game info reply. If the JSON cannot be parsed, the status
                // stays "", so the "ok" test is false.
                case ID_GET_GAME_INFO:
                    String gameInfoResult = msg.obj.toString();
                    String gameInfoStatus = "";
                    try {
                        JSONObject jsonObj = new JSONObject(gameInfoResult);
                        gameInfoStatus = jsonObj.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if ("ok".equals(gameInfoStatus)) {
                    }
                    break;

                // Reply to updateContent. It is only printed.
                case 30:
                    String updateUserInfo = String.valueOf(msg.obj);
                    System.err.println(updateUserInfo);
                    break;

                // Logout reply, from accLogout. retcode stays -1 if "result" is missing or the
                // JSON is invalid, so that case lands in the generic failure log. 0 means success
                // and 2003 means the user was not logged in.
                case 32:
                    String ret = msg.obj.toString();
                    int retcode = -1;
                    try {
                        JSONObject jsonObject = new JSONObject(ret);
                        retcode = jsonObject.getInt("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (0 == retcode) {
                        Log.d(TAG, "Logout Succeed!");
                    } else if (2003 == retcode) {
                        Log.d(TAG, "logout fail ! 用户未登录");
                    } else {
                        Log.d(TAG, "logout fail,  retcode=" + retcode);
                    }
                    break;

                // Facebook reply. On success it is saved as style 4, which stores auto-login code
                // 3. On failure the dialog is reopened and the result code is shown.
                case 44:/* facebook登录的返回结果 */
                    String fbLoginResultStr = String.valueOf(msg.obj);
                    Log.d("Alex", "fbLoginResult: " + fbLoginResultStr);
                    BPLoginResult fBLoginResult = BPJsonParser.parseFBLoginResult(fbLoginResultStr);
                    if (null == fBLoginResult) {
                        BPToast.makeText(mContext, MResource.findString(mContext, "bp_login_failed"));
                        return;
                    }
                    BPLoginResultInfo fBpLoginResultInfo = fBLoginResult.getResultInfo();
                    if (null != fBpLoginResultInfo) {
                        if (!PrefUtil.isAutoLogin(mContext)) {
                            mFBLoginListener.onComplete(null, null);
                        }
                        saveLoginResults(fBpLoginResultInfo, 4);
                    } else {
                        jump2Login();
                        int result = fBLoginResult.getResult();
                        loginFailedTip("" + result);
                    }
                    break;

                // WeChat reply. On success it is saved as style 5, which stores auto-login code 4.
                // The listener's onComplete takes no arguments, unlike the other platforms.
                case 45:/* wx登录的返回结果 */
                    String wxResult = String.valueOf(msg.obj);
                    Log.d("alex", "wxLoginResult=====" + wxResult);
                    BPLoginResult wxLoginResult = BPJsonParser.parseWXLoginResult(wxResult);
                    if (null == wxLoginResult) {
                        BPToast.makeText(mContext, MResource.findString(mContext, "bp_login_failed"));
                        return;
                    }
                    BPLoginResultInfo wxLoginResultInfo = wxLoginResult.getResultInfo();
                    if (null != wxLoginResultInfo) {
                        if (!PrefUtil.isAutoLogin(mContext)) {
                            mWechatLoginListener.onComplete();
                        }
                        saveLoginResults(wxLoginResultInfo, 5);
                    } else {
                        jump2Login();
                        int result = wxLoginResult.getResult();
                        loginFailedTip("" + result);
                    }
                    break;

                // Google reply. A reply that cannot be parsed also calls googleLoginFail with a
                // fixed reason. On success it is saved as style 6 (auto-login code 5). A server
                // failure passes the numeric result as text to the listener, but only outside
                // auto-login.
                case 48:
                    String googleLoginResultStr = String.valueOf(msg.obj);
                    Log.d("Alex", "googleLoginResult: " + googleLoginResultStr);
                    BPLoginResult googleResult = BPJsonParser.parseGoogleLoginResult(googleLoginResultStr);
                    if (null == googleResult) {
                        BPToast.makeText(mContext, MResource.findString(mContext, "bp_login_failed"));
                        if (mGoogleSignListener != null) {
                            mGoogleSignListener.googleLoginFail("google_login_failed");
                        }
                        return;
                    }
                    BPLoginResultInfo googleResultInfo = googleResult.getResultInfo();
                    if (null != googleResultInfo) {

                        if (!PrefUtil.isAutoLogin(mContext)) {
                            mGoogleSignListener.googleLoginSuccess(null);
                        }
                        saveLoginResults(googleResultInfo, 6);
                    } else {
                        jump2Login();
                        int result = googleResult.getResult();
                        if (!PrefUtil.isAutoLogin(mContext)) {
                            mGoogleSignListener.googleLoginFail("" + result);
                        }
                        loginFailedTip("" + result);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Progress dialog shown while a login request runs. It is created on first use, and
     * hideLoginLoading clears it, so the next show builds a new one with the caller's context.
     */
    private static BPProgressDialog mLoginDiag = null;

    static boolean mIsAutoLogin = true;

    /**
     * Set by the login entry points before normalLogin and saved by parseLoginResult, instead of
     * the password field in the reply. parseGuestLoginResult overwrites both, with DES-encrypted
     * text when encryption succeeds.
     */
    static String mUserName;
    static String mPassword;

    /**
     * 显示ProgressDialog,调用自定义的Dialog
     */
    public static void showLoginLoading(Context ctx) {
        // The loading message is set only when the dialog is created. A reused dialog keeps its
        // message.
        if (null == mLoginDiag) {
            mLoginDiag = new BPProgressDialog(ctx);
            mLoginDiag.setMessage(MResource.findString(ctx,
                    "bp_login_loginning"));
        }
        mLoginDiag.show();
    }

    /**
     * 隐藏ProgressDialog
     *
     * @see BPLoginUtil#showLoginLoading(Context)
     */
    private static void hideLoginLoading() {
        // Clearing the field means the next showLoginLoading builds a new dialog rather than
        // showing the dismissed one again.
        if (null != mLoginDiag) {
            mLoginDiag.dismiss();
            mLoginDiag = null;
        }
    }

    /**
     * 自定义的登录框对话框消失
     *
     * @see BPLoginUtil#dismissDiagListen()
     */
    public static void dismissDiag() {
        // Clearing the field means the next showDiag builds a new dialog rather than reusing a
        // dismissed one.
        if (null != mLoginDiaglog) {
            mLoginDiaglog.dismiss();
            mLoginDiaglog = null;
        }
    }

    /**
     * Used when the user closes the login dialog. Besides dismissing it, this tells the game's
     * login listener that login was cancelled.
     */
    public static void dismissDiagListen() {
        dismissDiag();
        if (null != mBpLoginListener)
            mBpLoginListener.onCanceled();
    }

    /**
     * Stores the context, because the handler and jump2Login use mContext after this call returns.
     */
    public static void showDiag(Context context) {
        mContext = context;
        if (null == mLoginDiaglog) {
            mLoginDiaglog = new BPLoginDialog(context, MResource.findStyle(
                    context, "BPLoginDialog"));
        }
        mLoginDiaglog.show();
    }

    /**
     * Created on first use with the same style resource as the login dialog, and reused until
     * dismissBindPhoneDialog clears it.
     */
    public static void showBindPhoneDialog(Context context) {
        if (null == mBindPhoneWarningDialog) {
            mBindPhoneWarningDialog = new TYBindPhoneWarningDialog(context,
                    MResource.findStyle(context, "BPLoginDialog"));
        }
        mBindPhoneWarningDialog.show();
    }

    public static void dismissBindPhoneDialog() {
        // The field is cleared even when no dialog existed, so the next showBindPhoneDialog always
        // builds a new one.
        if (null != mBindPhoneWarningDialog)
            mBindPhoneWarningDialog.dismiss();
        mBindPhoneWarningDialog = null;
    }

    /**
     * This listener receives the outcome of every login path handled in this class.
     */
    public static void setLoginListener(BPLoginListener listener) {
        mBpLoginListener = listener;
    }

    /**
     * 自动登录检测
     * 优先级：
     * 普通用户自动登录 >> IWantYou用户登录 >> 显示登录框
     */
    public static void autoLoginCheck(Context context) {
        // Order of checks: if auto-login is off, use the IWY account when one is set, otherwise
        // show the dialog. If auto-login is on, replay the stored third-party login or the stored
        // account. For example, with auto-login on, the third-party flag set and code 4, the
        // stored WeChat openid is sent with a null nickname.
        mContext = context;
        if (!PrefUtil.isAutoLogin(context)) {//非自动登录状态

            // An IWY account goes through loginByUser, so it is never checked against the guest
            // account.
            if (!"".equals(BPUserInfo.getInstance().getIWYAcc())) {//IWantYou用户
                Log.d(TAG, "-------------login by IWantYou! -----------");
                loginByUser(BPUserInfo.getInstance().getIWYAcc(), BPUserInfo.getInstance().getIWYPwd(), context);
            } else {//未实现自动登录，显示登录框
                Log.d(TAG, "-------------login by hand! -----------");
                showDiag(context);
            }

        } else {//第三方用户或普通用户，自动登录
            Log.d(TAG, "-------------login by auto! -----------");
            // The codes 1–5 are the ones saveLoginResults writes from the login style (QQ 1, Sina
            // 2, Facebook 3, WeChat 4, Google 5). Any other code sends no request.
            if (PrefUtil.getIsLoginThird(context)) {/*QQ 微博 wechat Facebook google 用户，自动登录*/
                int autoLoginThirdBy = PrefUtil.getAutoLoginThird(context);
                if (1 == autoLoginThirdBy) {//QQ uid
                    String qqSdkId = PrefUtil.getQQOpenId(context);
                    BPHttpAction.qqLogin(context, qqSdkId, null, mHandler);
                } else if (2 == autoLoginThirdBy) {//sina uid
                    String sinaSdkId = PrefUtil.getSinaOpenId(context);
                    BPHttpAction.sinaLogin(context, sinaSdkId, null, mHandler);
                } else if (3 == autoLoginThirdBy) {//facebook
                    String fbSdkId = PrefUtil.getFBOpenId(context);
                    BPHttpAction.fbLogin(context, fbSdkId, null, mHandler);
                } else if (4 == autoLoginThirdBy) {//wechat
                    String wxOpenId = PrefUtil.getWXOpenId(context);
                    BPHttpAction.wxLogin(context, wxOpenId, null, mHandler);
                } else if (5 == autoLoginThirdBy) {//google
                    // The Google id comes from a general preference key and defaults to "" when it
                    // has never been saved.
                    String googleId = PrefUtil.getPref(PrefUtil.GOOGLEID, "");
                    BPHttpAction.googleLogin(context, googleId, mHandler);
                }
            } else {/*普通用户自动登录*/
                // An account or guest login: loginWithUser decides between a normal login and a
                // guest login.
                autoLoginByUser(context);
            }
        }
    }

    /**
     * google登录
     */
    public static void googleLogin(Context context, String id, GoogleSignListener googleSignListener) {
        // The listener is stored before the request so that handler case 48 can report the result.
        // The login dialog is closed first.
        mGoogleSignListener = googleSignListener;
        dismissDiag();
        BPHttpAction.googleLogin(context, id, mHandler);
    }

    private static void autoLoginByUser(Context context) {
        // With no network, only a toast is shown. No request is sent and the login dialog is not
        // opened.
        if (!HttpUtil.checkNetWorkStatus(context)) {
            BPToast.makeText(mContext, MResource.findString(mContext, "bp_public_net_unuse"));
        } else {
            // The default account saved by the last successful account or guest login. For a
            // guest, this is the guest username.
            String tUsername = BPPrivateFile.getDefaultAccount(context);
            String tPassword = BPPrivateFile.getDefaultPassword(context);
            loginWithUser(tUsername, tPassword, context);
        }
    }


    /**
     * ctx must be an Activity because it is cast to one; a null ctx shows nothing. The toast is
     * posted to the UI thread, so this can be called from any thread.
     */
    public static void showToast(final String content, Context ctx) {
        if (ctx != null) {

            final Activity act = (Activity) ctx;
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(act.getApplicationContext(), MResource.findString(act.getApplicationContext(), "bp_login_loginning_empty_acc"), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @SuppressLint("ShowToast")
    public static void loginByUser(String userName, String password, Context context) {
        mContext = context;

        mUserName = userName;
        mPassword = password;

        if ("".equals(mUserName)) {
            showToast("账号为空", context);
            jump2Login();
        } else if ("".equals(mPassword)) {
            showToast("密码为空", context);
            jump2Login();
        } else {
            BPHttpAction.normalLogin(mUserName, mPassword, mHandler);
        }
    }

    /**
     * Same checks as loginByUser. If the name matches the stored guest account, or BPCommonUtil
     * treats it as a guest account, autoRegister is sent instead, and its reply arrives as code 27
     * rather than 22.
     */
    public static void loginWithUser(String userName, String password, Context context) {
        mContext = context;

        mUserName = userName;
        mPassword = password;

        if ("".equals(mUserName)) {
            showToast("账号为空", context);
            jump2Login();
        } else if ("".equals(mPassword)) {
            showToast("密码为空", context);
            jump2Login();
        } else {
            String guestAccount = PrefUtil.getGusetAccount(mContext);
            if (guestAccount.equals(mUserName) || BPCommonUtil.isTYGuestAccount(mUserName)) { //游客登录
                BPHttpAction.autoRegister(mHandler);
            } else { //普通登录
                BPHttpAction.normalLogin(mUserName, mPassword, mHandler);
            }
        }
    }

    /**
     * 外部传入loginType为0时的账号登录
     */
    private static void loginFormThirdApp(Context context, String userName, String password) {

        // Called for loginType 0 in LoginFormThirdApp. Unlike loginByUser, it closes the login
        // dialog before sending the request.
        mContext = context;

        try {
            mUserName = userName;
            mPassword = password;
        } catch (Exception e) {

        }

        if ("".equals(mUserName)) {
            showToast("账号为空", context);
            jump2Login();
        } else if ("".equals(mPassword)) {
            showToast("密码为空", context);
            jump2Login();
        } else {
            dismissDiag();
            BPHttpAction.normalLogin(userName, password, mHandler);
        }
    }

    /**
     * Auto-login is turned off even when no one is logged in, so the next autoLoginCheck shows the
     * dialog or uses the IWY account. The remaining steps run only for a logged-in user.
     */
    public static void accLogout(final Context context, final int code) {
        Log.d(TAG, "-----logout!");
        //不自动登录
        PrefUtil.setAutoFalse(context);

        if (BPUserInfo.getInstance().isLogin()) {
            BPUserInfo.getInstance().setIsLogin(false);//退出，还原初始状态

            // Login style 6 is Google. Signing out of Google is asynchronous: the client connects,
            // onConnected calls signOut, and the result is only logged.
            if (BPUserInfo.getInstance().getLoginBy() == 6) {

                Log.d("alex", "do log out google account");
                GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestId()
                        .build();
                final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions).build();
                googleApiClient.connect();
                googleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        Log.d("alex", "GoogleApiClient.ConnectionCallbacks onConnected()");
                        if (googleApiClient.isConnected()) {
                            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                                @Override
                                public void onResult(@NonNull Status status) {
                                    if (status.isSuccess()) {
                                        Log.d("alex", "Google Account Logged out");
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        Log.d("alex", "GoogleApiClient.ConnectionCallbacks onConnectionSuspended(): i = " + i);
                    }
                });
            }

            // The context is cast to Activity. Only a BPPlatformActivity is finished.
            if (context != null) {
                Activity act = (Activity) context;
                if (act instanceof BPPlatformActivity) {//直接退出该Activity
                    Log.d(TAG, "BPPlatformActivity finish !");
                    act.finish();
                }
            }
            // The game's logout listener is called with the caller's code before the server logout
            // request is sent. The reply is handled in case 32.
            BPLogoutListener listener = BPPlatformEntry.getInstance().BPGetLogoutListener();
            if (null != listener) {
                Log.w("lee", "logout callback invoke!");
                listener.callback(code);
            }

            BPHttpAction.logout(mHandler);
        }
    }


    /**
     * Stores the listener for case 20, closes the login dialog and sends the request. Reply code
     * 20.
     */
    public static void sinaLogin(Context context, String userSinaId,
                                 String sinaNickName, BPSinaLoginListener sinaLoginListener) {
        mSinaLoginListener = sinaLoginListener;
        dismissDiag();
        BPHttpAction.sinaLogin(context, userSinaId, sinaNickName, mHandler);
    }

    /**
     * Stores the listener for case 21, closes the login dialog and sends the request. Reply code
     * 21.
     */
    public static void qqLogin(Context context, String qqSdkId,
                               String qqNickName, BPQQLoginListener qqLoginListener) {
        mQQLoginListener = qqLoginListener;
        dismissDiag();
        BPHttpAction.qqLogin(context, qqSdkId, qqNickName, mHandler);
    }

    /**
     * Stores the listener for case 44, closes the login dialog and sends the request. Reply code
     * 44.
     */
    public static void fbLogin(Context context, String fbId, String fbNickName, TYFBLoginListener fbLoginListener) {
        mFBLoginListener = fbLoginListener;
        dismissDiag();
        BPHttpAction.fbLogin(context, fbId, fbNickName, mHandler);
    }

    /**
     * Stores the listener for case 45, closes the login dialog and sends the request. Reply code
     * 45.
     */
    public static void wxLogin(Context context, String wxOpenId,
                               String wxNickName, BPWechatLoginListener wechatLoginListener) {
        mWechatLoginListener = wechatLoginListener;
        dismissDiag();
        BPHttpAction.wxLogin(context, wxOpenId, wxNickName, mHandler);
    }

    /**
     * 接受外部传进来的loginInfo
     * 参数为json格式，包含loginType、userName、password
     */
    public static void LoginFormThirdApp(Context context, String loginInfo) {
        // loginType is a string that is converted to an int. 0 is an account login; 1 and 2 pass
        // userName as the Sina or QQ id and password as the nickname, using whatever listener was
        // stored before. For example, {"loginType":"2","userName":"u","password":"n"} calls
        // qqLogin(ctx,"u","n",mQQLoginListener). A missing key or a non-numeric type is only
        // printed, and other types do nothing.
        mContext = context;
        try {
            JSONObject jsonObject = new JSONObject(loginInfo);
            String loginType = jsonObject.getString("loginType");
            String userName = jsonObject.getString("userName");
            String password = jsonObject.getString("password");
            int loginStyle = Integer.parseInt(loginType);
            switch (loginStyle) {
                case 0:
                    loginFormThirdApp(context, userName, password);
                    break;
                case 1:
                    sinaLogin(mContext, userName, password, mSinaLoginListener);
                    break;
                case 2:
                    BPLoginUtil.qqLogin(mContext, userName, password, mQQLoginListener);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存登录返回结果
     */
    private static void saveLoginResults(
            BPLoginResultInfo loginResultInfo, int loginStyle) {
        // The reply's registerType and status must be numeric strings, because parseInt throws on
        // anything else and this method does not catch it.
        BPUserInfo userInfo = BPUserInfo.getInstance();
        userInfo.setUid(loginResultInfo.getUid());
        userInfo.setToken(loginResultInfo.getToken());
        userInfo.setUserName(loginResultInfo.getUsername());
        userInfo.setRegisterType(Integer.parseInt(loginResultInfo.getRegisterType()));
        userInfo.setPhone(loginResultInfo.getPhone());
        userInfo.setStatus(Integer.parseInt(loginResultInfo.getStatus()));
        userInfo.setCreateTime(loginResultInfo.getCreateTime());


        // Every style marks the login as third-party, including the miniSDK login, which uses
        // style 3.
        PrefUtil.setIsLoginThird(mContext, true);
        BPUserInfo.getInstance().setLoginBy(loginStyle);

        // Converts the style to the code that autoLoginCheck reads back: 3→1, 1→2, 4→3, 5→4, 6→5.
        if (loginStyle == 3) { // QQ三方登录
            PrefUtil.setAutoLoginThird(mContext, 1);
        } else if (loginStyle == 1) { // 新浪三方登录
            PrefUtil.setAutoLoginThird(mContext, 2);
        } else if (loginStyle == 4) { // facebook三方登录
            PrefUtil.setAutoLoginThird(mContext, 3);
        } else if (loginStyle == 5) { // 微信三方登录
            PrefUtil.setAutoLoginThird(mContext, 4);
        } else if (loginStyle == 6) {//google三方登录
            PrefUtil.setAutoLoginThird(mContext, 5);
        }

        if (!BPUserInfo.getInstance().isLogin()) {
            BPUserInfo.getInstance().setIsLogin(true);
        }

        // After the first successful login from the dialog, auto-login is turned on and the dialog
        // is closed. During a replayed auto-login the preference is already on.
        if (!PrefUtil.isAutoLogin(mContext)) {
            PrefUtil.setAutoTrue(mContext);
            dismissDiag();
        }


        // Success is reported before the bind-phone prompt is shown.
        doLoginSuccessed();

        int userStatus = BPUserInfo.getInstance().getStatus();
        // User status 2 shows the bind-phone prompt unless the user has turned it off with the
        // dialog's checkbox.
        if (2 == userStatus) {// 显示绑定手机提示
            if (PrefUtil.isShowBindPhone(mContext)) {
                showBindPhoneWarning(mContext);
            }
        }
    }

    private static void parseGuestLoginResult(String loginResult) {
        // A result of 0 means success. Both the plain and the encrypted credentials are saved, and
        // loginBy 0 with the third-party flag off routes the next autoLoginCheck through
        // autoLoginByUser. That path calls loginWithUser, which matches the saved guest name and
        // sends autoRegister again.
        try {

            JSONObject jsonObject = new JSONObject(loginResult);

            System.out.printf("result=%s\n", loginResult);

            int result = jsonObject.getInt("result");
            if (result == 0) {
                dismissDiag();
                JSONObject userInfo = jsonObject.getJSONObject("userInfo");

                String uid = userInfo.getString("id");
                String username = userInfo.getString("username");
                // The reply has no password field, so a fixed literal is stored as the guest
                // password.
                String password = "hackme";
                String phone = userInfo.getString("phone");
                String token = userInfo.getString("token");
                String register_type = userInfo.getString("register_type");
                String status = userInfo.getString("status");
                String createTime = userInfo.getString("create_time");

                // 存储用户信息
                BPUserInfo user = BPUserInfo.getInstance();
                user.setUid(uid);
                user.setToken(token);
                user.setUserName(username);

                if (!phone.equals("")) {
                    try {
                        user.setPhone(phone);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    user.setPhone(phone);
                }

                user.setStatus(Integer.parseInt(status));
                user.setCreateTime(createTime);

                // Status "2" marks the user as a guest; any other status does not.
                if ("2".equals(status)) {
                    user.setGuest(true);
                } else {
                    user.setGuest(false);
                }

                /* 游客默认把正常状态下的用户名密码设置为游客登陆时返回的游客明文密码 */
                try {
                    mUserName = username;
                    mPassword = password;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 保存游客账号密码到偏好
                PrefUtil.setGuestAccount(mContext, mUserName);

                // 修改待登录的用户以及密码，待正常登录成功过后再替换掉
                BPPrivateFile.setDefalutAccount(mContext, mUserName);
                BPPrivateFile.setDefalutPassword(mContext, mPassword);

                /* 在本地DES加密保存账号密码 */
                try {
                    // If encryption throws, the remaining values stay in plain text. For example,
                    // if the name encrypts but the password fails, the name is ciphertext and the
                    // password is plain.
                    mUserName = DES.encryptDES(username);
                    mPassword = DES.encryptDES(password);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BPAccountHelper.saveAccount(mContext, mUserName, mPassword);
                // loginBy 0 and the third-party flag off mark this as an account login.
                PrefUtil.setIsLoginThird(mContext, false);
                user.setLoginBy(0);

                if (!PrefUtil.isAutoLogin(mContext)) {
                    PrefUtil.setAutoTrue(mContext);
                    dismissDiag();
                }

                if (!BPUserInfo.getInstance().isLogin()) {
                    BPUserInfo.getInstance().setIsLogin(true);
                }

                // A guest sees the bind-phone prompt whatever its status, as long as the
                // preference allows it.
                doLoginSuccessed();
                if (PrefUtil.isShowBindPhone(mContext)) {
                    showBindPhoneWarning(mContext);
                }
            } else {
                // A non-zero result goes to loginFailedTip, which turns off auto-login, reopens
                // the dialog and shows the message for the code.
                loginFailedTip("" + result);
            }
        } catch (Exception e) {
            // Any exception (bad JSON, a missing key, a non-numeric status) shows a generic
            // failure toast. No listener is notified in this case.
            BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_login_failed"));
            e.printStackTrace();
        }
    }

    private static void parseLoginResult(String loginResult) {
        // Same steps as the guest parser, except that the credentials saved are the ones stored by
        // the entry point, and the user is never marked as a guest.
        try {


            System.out.printf("result=%s\n", loginResult);
            JSONObject jsonObject = new JSONObject(loginResult);
            int result = jsonObject.getInt("result");
            if (result == 0) {
                dismissDiag();
                JSONObject userInfo = jsonObject.getJSONObject("userInfo");

                String uid = userInfo.getString("id");
                String username = userInfo.getString("username");
                String password = userInfo.getString("password");
                String phone = userInfo.getString("phone");
                String token = userInfo.getString("token");
                String status = userInfo.getString("status");
                String createTime = userInfo.getString("create_time");

                // 存储用户信息
                BPUserInfo user = BPUserInfo.getInstance();
                user.setUid(uid);
                user.setToken(token);
                user.setUserName(username);
                if (!phone.equals("")) {
                    try {
                        user.setPhone(phone);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    user.setPhone(phone);
                }
                user.setStatus(Integer.parseInt(status));
                user.setCreateTime(createTime);
                user.setGuest(false);
                PrefUtil.setIsLoginThird(mContext, false);

                user.setLoginBy(0);

                // The plain credentials become the default account for autoLoginByUser. The
                // DES-encrypted copy goes to BPAccountHelper; if encryption throws, the plain text
                // is saved there.
                BPPrivateFile.setDefalutAccount(mContext, mUserName);
                BPPrivateFile.setDefalutPassword(mContext, mPassword);

                /* 在本地DES加密保存账号密码 */
                String tuser = mUserName;
                String tpwd = mPassword;
                try {
                    tuser = DES.encryptDES(tuser);
                    tpwd = DES.encryptDES(tpwd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BPAccountHelper.saveAccount(mContext, tuser, tpwd);

                if (!PrefUtil.isAutoLogin(mContext)) {
                    PrefUtil.setAutoTrue(mContext);
                    dismissDiag();
                }

                if (!BPUserInfo.getInstance().isLogin()) {
                    BPUserInfo.getInstance().setIsLogin(true);
                }

                // User statuses 2, 4 and 5 trigger the bind-phone prompt, subject to the same
                // preference.
                int userStatus = BPUserInfo.getInstance().getStatus();

                doLoginSuccessed();

                if ((2 == userStatus)
                        || (5 == userStatus)
                        || (4 == userStatus)) {// 显示绑定手机提示
                    if (PrefUtil.isShowBindPhone(mContext)) {
                        showBindPhoneWarning(mContext);
                    }
                }

            } else {
                loginFailedTip("" + result);
            }
        } catch (Exception e) {
            BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_login_failed"));
            e.printStackTrace();
        }
    }

    /**
     * A new Dialog is built on every call and replaces this field. The key and click handlers
     * dismiss whichever dialog the field holds at that moment.
     */
    private static Dialog guest2NormalDialog;

    public static void showGuest2NormalWarning(Context context) {
        DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean flag = false;
                // setCancelable(false) blocks the default back-key behaviour, so this listener
                // dismisses the dialog on the first back press (repeat 0) and consumes it by
                // returning true.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    guest2NormalDialog.dismiss();
                    flag = true;
                }
                return flag;
            }
        };

        guest2NormalDialog = new Dialog(context,
                com.bp.sdkplatform.R.style.BingPhoneDialog);
        guest2NormalDialog.setContentView(com.bp.sdkplatform.R.layout.ty_view_guest_warning);
        guest2NormalDialog.setOnKeyListener(keylistener);
        guest2NormalDialog.setCancelable(false);
        guest2NormalDialog.show();

        // The button is looked up after setContentView, so the layout must contain this id or the
        // click setup fails.
        Button okEnterBtn = (Button) guest2NormalDialog
                .findViewById(com.bp.sdkplatform.R.id.btn_guest2normal_warning_login);
        okEnterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guest2NormalDialog.dismiss();
            }
        });

    }

    private static Dialog bindPhoneDialog;

    /**
     * The dialog has three controls. The text dismisses it; the button dismisses it and opens the
     * bind-phone dialog; the checkbox sets the show-again preference that isShowBindPhone reads in
     * the login parsers.
     */
    public static void showBindPhoneWarning(Context context) {
        final Context ctx = context;
        DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean flag = false;
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    bindPhoneDialog.dismiss();
                    flag = true;
                }
                return flag;
            }
        };

        bindPhoneDialog = new Dialog(context,
                com.bp.sdkplatform.R.style.BingPhoneDialog);
        bindPhoneDialog.setContentView(com.bp.sdkplatform.R.layout.ty_view_bindphone_warning);
        bindPhoneDialog.setOnKeyListener(keylistener);
        bindPhoneDialog.setCancelable(false);
        bindPhoneDialog.show();

        TextView okEnterTv = (TextView) bindPhoneDialog
                .findViewById(com.bp.sdkplatform.R.id.tv_login_bindphone_enter);
        okEnterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhoneDialog.dismiss();
            }
        });
        // 设置按钮
        Button bindPhoneBtn = (Button) bindPhoneDialog
                .findViewById(com.bp.sdkplatform.R.id.btn_login_bind_phone);
        bindPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhoneDialog.dismiss();
                showBindPhoneDialog(ctx);
            }
        });

        // The checkbox id is looked up by name through MResource at run time, while the other ids
        // come from R.
        CheckBox checkBox = (CheckBox) bindPhoneDialog
                .findViewById(MResource.findViewId(context,
                        "show_bindphone_checkbox"));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Ticking the box stores false, so the prompt is not shown after later logins;
                // unticking it stores true again.
                if (isChecked) {
                    PrefUtil.setShowBindPhone(ctx, false);
                } else {
                    PrefUtil.setShowBindPhone(ctx, true);
                }
            }
        });

    }

    /**
     * 重新显示登录框
     */
    private static void jump2Login() {
        // Dismissing before showing forces a new login dialog built with mContext.
        dismissDiag();
        showDiag(mContext);
    }

    /**
     * 获取用户信息
     */
    public static void getUserInfo() {
        Log.d(TAG, "-------getUserInfo !");
        // The reply comes back to this class's handler with code ID_GET_USER_INFO and is parsed by
        // BPUserHttpUtil.
        BPUserHttpUtil.requestUserInfo(mHandler, ID_GET_USER_INFO);
    }

    /**
     * 登录miniSDK
     */
    public static void miniSDKLogin(Context context, String thirdUid,
                                    BPSDKInitListener bpSdkInitListener) {
        // The listener is used by cases 8 and 33 and by doLoginSuccessed. Reply code 33.
        mContext = context;
        sdkInitListener = bpSdkInitListener;
        BPHttpAction.miniSDKLogin(mHandler, thirdUid);
    }

    /**
     * The order is: request user info, tell the init listener it has finished, show the welcome
     * overlay if that preference is set (default false), then report success to the game's login
     * listener.
     */
    public static void doLoginSuccessed() {
        getUserInfo();
        if (sdkInitListener != null) {
            sdkInitListener.onFinished();
        }

        boolean whetherShow = PrefUtil.getPref("whetherShowWelcomeInfo", false);
        if (whetherShow) {
            showWelcomeInfo(mContext);
        }

        if (null != mBpLoginListener)
            mBpLoginListener.finishLogin(0);
    }

    /**
     * 跳转至帐号申诉
     */
    private static void accountAppeal(Context context) {
        // Opens BPPublicActivity with tag 15, a page address that carries the MAC address from
        // BPUserInfo, and a title.
        Intent intent = new Intent(mContext, BPPublicActivity.class);
        intent.putExtra("tag", 15);
        String url = "http://files.example/html/appeal/index.html?mac=" + BPUserInfo.getInstance().getMacAddress();
        intent.putExtra("url", url);
        intent.putExtra("title", "帐号申诉");
        mContext.startActivity(intent);
    }

    /**
     * Shows the message for a known code. Any other code shows the generic failure text with the
     * code appended; for example, 30000 shows that text followed by "ErrCode=30000".
     */
    public static void parseErrCodeMsg(int errCode) {
        switch (errCode) {
            case 10001:
                BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_param_can_not_empty"));
                break;
            case 10002:
                BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_vcode_error"));
                break;
            case 10003:
                BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_mac_frozen"));
                break;
            case 10004:
                BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_network_error"));
                break;
            case 10005:
                BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_invalid_type"));
                break;
            case 10006:
                BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_invaild_param_value"));
                break;
            case 10007:
                BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_unknown_error"));
                break;
            case 10008:
                BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_frequent_submit"));
                break;
            case 20001:
                BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_user_exits"));
                break;
            case 20002:
                BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_pwd_incorrect"));
                break;
            case 20003:
                BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_user_not_login"));
                break;
            case 20004:
                BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_email_has_used"));
                break;
            case 20005:
                BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_phone_hes_used"));
                break;
            case 20006:
                BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_email_invaild"));
                break;
            case 20007:
                BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_phone_invaild"));
                break;
            case 20008:
                BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_pwd_not_match"));
                break;
            case 20009:
                BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_not_exits"));
                break;
            case 20010:
                BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_user_frozen"));
                break;
            case 20011:
                BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_user_not_regular"));
                break;
            case 20012:
                BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_email_not_match"));
                break;
            case 20013:
                BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_phone_not_match"));
                break;
            case 20014:
                BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_invalid_username"));
                break;
            case 20015:
                BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_invalid_password"));
                break;
            case 20016:
                BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_invalid_phone"));
                break;
            case 20017:
                BPToast.makeText(mContext, MResource.findString(mContext, "bp_error_phone_not_register"));
                break;
            default:
                BPToast.makeText(mContext, MResource.findString(mContext, "bp_login_failed") + "ErrCode=" + errCode);
        }
    }

    /**
     * 登录失败的toast提示
     */
    private static void loginFailedTip(String loginResult) {
        // If auto-login was on, it is turned off and the dialog is shown, so a failed replay falls
        // back to a login by hand.
        if (PrefUtil.isAutoLogin(mContext)) {
            PrefUtil.setAutoFalse(mContext);
            showDiag(mContext);// 显示登录框
        }
        // A null result skips both the listener and the toast. Callers pass "" + an int, so
        // Integer.valueOf always receives a number.
        if (null != loginResult) {
            if (null != mBpLoginListener)
                mBpLoginListener.finishLogin(1);//登录失败

            int result = Integer.valueOf(loginResult);
            // Codes that are not listed, such as 20017 or 10011, show no toast here, unlike
            // parseErrCodeMsg.
            switch (result) {
                case 10001:
                    BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_param_can_not_empty"));
                    break;
                case 10002:
                    BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_vcode_error"));
                    break;
                case 10003:
                    BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_mac_frozen"));
                    break;
                case 10004:
                    BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_network_error"));
                    break;
                case 10005:
                    BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_invalid_type"));
                    break;
                case 10006:
                    BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_invaild_param_value"));
                    break;
                case 10007:
                    BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_unknown_error"));
                    break;
                case 10008:
                    BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_frequent_submit"));
                    break;
                case 20001:
                    BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_user_exits"));
                    break;
                case 20002:
                    count++;
                    if (count < 3) {
                        BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_pwd_incorrect"));
                    } else {
                        BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_pwd_incorrect"));
                    }
                    break;
                case 20003:
                    BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_user_not_login"));
                    break;
                case 20004:
                    BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_email_has_used"));
                    break;
                case 20005:
                    BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_phone_hes_used"));
                    break;
                case 20006:
                    BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_email_invaild"));
                    break;
                case 20007:
                    BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_phone_invaild"));
                    break;
                case 20008:
                    BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_pwd_not_match"));
                    break;
                case 20009:
                    BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_not_exits"));
                    break;
                case 20010:
                    BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_user_frozen"));
                    break;
                case 20011:
                    BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_user_not_regular"));
                    break;
                case 20012:
                    BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_email_not_match"));
                    break;
                case 20013:
                    BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_phone_not_match"));
                    break;
                case 20014:
                    BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_invalid_username"));
                    break;
                case 20015:
                    BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_invalid_password"));
                    break;
                case 20016:
                    BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_invalid_phone"));
                    break;
                case 10011:
                    BPToast.makeText(mContext, MResource.findString(mContext, "bp_error_system_error"));
                default:
                    break;
            }
        }
    }

    /**
     * 更新分享内容
     */
    public static void updateContent(Context ctx, String gameName, String roleName,
                                     String servName) {
        // String.format fills the resource text's placeholders in the order gameName, roleName,
        // servName. The reply arrives in case 30.
        String content = ctx.getResources().getString(
                MResource.findString(ctx, "bp_public_share_content"));
        content = String.format(content, gameName, roleName, servName);
        BPHttpAction.updateContent(content, mHandler);
    }

    public static void showWelcomeInfo(final Context ctx) {
        // Adds a TYPE_PHONE overlay window, which needs permission to draw over other apps. The
        // window is not focusable and lets touches outside it pass through, is 60% opaque, and
        // sits at the top centre with a 50 px offset.
        final WindowManager mWindowManger = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.alpha = 0.6f;
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.x = 50;
        params.y = 50;
        // The layout is inflated from mContext, while the window manager comes from ctx.
        final View view = LayoutInflater.from(mContext).inflate(
                MResource.findLayout(mContext, "bp_wel_pop_win"), null);
        TextView welTv = (TextView) view.findViewById(com.bp.sdkplatform.R.id.tv);
        welTv.setText("欢迎账号：" + BPUserInfo.getInstance().getUserName());

        mWindowManger.addView(view, params);
        // The Timer task runs on the Timer's own thread, so the view removal is posted to the main
        // looper. cancel() ends the Timer thread after this single 4000 ms run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                timer.cancel();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mWindowManger.removeView(view);
                    }
                });
            }
        }, 4 * 1000);
    }

    /**
     * Holds the music controller set by other parts of the SDK. This class only stores and returns
     * it.
     */
    private static BPMusicController musicController;

    public static void setBPMusicController(BPMusicController bpMusicController) {
        musicController = bpMusicController;
    }

    public static BPMusicController getBpMusicController() {
        return musicController;
    }

    public static void getSysConfig(Context context) {
        Log.w("lee", "get system config");
        // Stores the context for handler case 31, which parses the reply with mContext.
        mContext = context;
        BPHttpAction.getSysConfig(mHandler);
    }

    private static void parseSysConfig(String result, Context context) {
        try {
            // loginMode and payMode are strings that contain JSON arrays, so they are read as
            // strings and then parsed again. For example, "loginMode":"[5,6]" gives tyLoginMode
            // {5,6}.
            JSONObject sdkRet = new JSONObject(result);
            channelName = sdkRet.getString("channelName");
            enforceUpdate = sdkRet.getInt("enforceUpdate");

            String loginMode = sdkRet.getString("loginMode");
            JSONArray loginModeList = new JSONArray(loginMode);
            tyLoginMode = new int[loginModeList.length()];
            int i = 0;
            for (i = 0; i < loginModeList.length(); i++) {
                // The cast requires every element to be a JSON integer; an element like "5" or 5.0
                // throws and ends up in the catch.
                tyLoginMode[i] = (Integer) loginModeList.get(i);
            }

            String payMode = sdkRet.getString("payMode");
            JSONArray payModeList = new JSONArray(payMode);
            tyPayMode = new int[payModeList.length()];
            for (i = 0; i < payModeList.length(); i++) {
                tyPayMode[i] = (Integer) payModeList.get(i);
            }

            tyLanguage = sdkRet.getInt("language");
            version = sdkRet.getString("version");

            status = sdkRet.getInt("status");
            androidDownload = sdkRet.getString("androidDownload");

        } catch (Exception e) {
            // Any failure shows the init-failure toast and returns before initSysConfig. Fields
            // assigned before the failure, such as channelName, keep their new values.
            BPToast.makeText(mContext, MResource.findString(mContext, "ty_sdk_init_failed"));
            e.printStackTrace();
            return;
        }

        initSysConfig(context);
    }

    public static void initSysConfig(Context context) {
        //1 内网 2 线上
        PrefUtil.setStatus(context, status);

        PrefUtil.setLanguage(context, tyLanguage);

        System.out.println("========Online Mode:SDK_SERVER_URL=======" + BPConstant.SDK_SERVER_URL);
        // Status 1 and status 2 each overwrite both BPConstant paths; any other status keeps the
        // existing ones.
        if (1 == status) {
            System.out.println("========内网 Test Mode:=======");
            BPConstant.BP_PATH_LOGIN = "http://192.168.1.102/sdkaccount/index.php";
            System.out.println("========Online Mode:BP_PATH_LOGIN=======" + BPConstant.BP_PATH_LOGIN);
            BPConstant.BP_PATH_PAY = "http://192.168.1.102/sdkpay/index.php?";
            System.out.println("========Online Mode:BP_PATH_PAY=======" + BPConstant.BP_PATH_PAY);
            System.out.println("========Test Mode:=======");
        } else if (2 == status) {
            System.out.println("========Test Mode:=======");
            BPConstant.BP_PATH_LOGIN = "http://account.example/index.php";
            System.out.println("========Online Mode:BP_PATH_LOGIN=======" + BPConstant.BP_PATH_LOGIN);

            BPConstant.BP_PATH_PAY = "http://pay.example/index.php/?";
            System.out.println("========Online Mode:BP_PATH_PAY=======" + BPConstant.BP_PATH_PAY);
        }

        // Both flags are reset to "false" first, so a mode missing from the new config turns off
        // its flag. Code 5 then enables QQ and code 6 enables Weibo.
        PrefUtil.setLoginByQQ(context, "false");
        PrefUtil.setLoginByWEIBO(context, "false");
        System.out.println("---默认不支持第三方登录");

        for (int i = 0; i < tyLoginMode.length; i++) {
            if (tyLoginMode[i] == 5) {
                PrefUtil.setLoginByQQ(context, "true");
                System.out.println("---设置成支持QQ第三方登录");
            }

            if (tyLoginMode[i] == 6) {
                PrefUtil.setLoginByWEIBO(context, "true");
                System.out.println("---设置成支持微博第三方登录");
            }

        }

        // Pay flags are reset the same way. Code 1 sets the AliPal flag, 2 the Pal flag and 4 the
        // Iab flag. For example, [1,4] leaves Pal "false" and sets the other two to "true".
        PrefUtil.setPayByPal(context, "false");
        PrefUtil.setPayByAliPal(context, "false");
        PrefUtil.setPayByIab(context, "false");
        for (int i = 0; i < tyPayMode.length; i++) {
            if (tyPayMode[i] == 1) {
                PrefUtil.setPayByAliPal(context, "true");
                System.out.println("---设置成支持支付宝支付");
            }
            if (tyPayMode[i] == 2) {
                PrefUtil.setPayByPal(context, "true");
                System.out.println("---设置成支持银联支付");
            }
            if (tyPayMode[i] == 4) {
                PrefUtil.setPayByIab(context, "true");
                System.out.println("---设置成支持iab支付");
            }
        }


        // The game version and the enforce-update value from the config are saved last.
        PrefUtil.setGameVersion(context, version);
        PrefUtil.setUpdateable(context, enforceUpdate);

    }
}
