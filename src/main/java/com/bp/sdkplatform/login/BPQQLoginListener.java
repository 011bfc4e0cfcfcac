package com.bp.sdkplatform.login;

/**
 * QQ登录回调监听
 */
public interface BPQQLoginListener {
    /**
     * 服务端接受了QQ的openId，登录完成
     *
     * @param openSdkId QQ openId
     * @param nickName  QQ昵称
     */
    void onComplete(String openSdkId, String nickName);

    /**
     * 登录失败
     *
     * @param exceptionReasion 失败原因
     */
    void onFailed(String exceptionReasion);
}
