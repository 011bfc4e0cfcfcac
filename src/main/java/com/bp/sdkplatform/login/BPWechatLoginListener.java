package com.bp.sdkplatform.login;

/**
 * 微信登录回调监听
 */
public interface BPWechatLoginListener {
    /**
     * 微信登录完成
     */
    void onComplete();

    /**
     * 登录失败
     *
     * @param msg 失败原因
     */
    void onFailed(String msg);
}
