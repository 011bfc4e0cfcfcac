package com.bp.sdkplatform.listener;

/**
 * 注销回调
 *
 */
public interface BPLogoutListener {

    /**
     * 0 LOGOUT_BY_DEFAULT (the game logged out), 1 LOGOUT_BY_BP (logout from the account centre).
     */
    void callback(int code);

}
