package com.bp.sdkplatform.entry;

/**
 * miniSDK账号初始化（登录）回调
 *
 */
public interface BPSDKInitListener {

    /**
     * The account login succeeded.
     */
    void onFinished();

    /**
     * The login request failed or was refused.
     */
    void onFailed();

}
