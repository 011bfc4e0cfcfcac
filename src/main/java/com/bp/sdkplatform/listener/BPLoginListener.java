package com.bp.sdkplatform.listener;

/**
 * 登录回调
 *
 */
public interface BPLoginListener {

    /**
     * Login finished: 0 success (BPPlatformEntry.LOGIN_SUCCESSED), 1 failure (LOGIN_FAIL).
     */
    void finishLogin(int code);

    /**
     * The user closed the login dialog.
     */
    void onCanceled();

}
