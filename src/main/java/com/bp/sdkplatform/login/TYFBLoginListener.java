package com.bp.sdkplatform.login;

/**
 * Facebook登录回调监听
 */
public interface TYFBLoginListener {
    /**
     * 第三方登录完成
     * @param id FacebookId
     * @param token FacebookToken
     */
    void onComplete(String id, String token);

    /**
     * 登录失败
     * @param msg 失败原因
     */
    void onFailed(String msg);

    /**
     * 登录取消
     */
    void onCancel();
}
