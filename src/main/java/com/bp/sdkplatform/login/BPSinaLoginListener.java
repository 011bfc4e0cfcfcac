package com.bp.sdkplatform.login;

/**
 * 新浪微博登录回调监听
 */
public interface BPSinaLoginListener {
    /**
     * 服务端接受了微博uid，登录完成
     *
     * @param userSinaId   微博uid
     * @param sinaNickName 微博昵称
     */
    void onComplete(String userSinaId, String sinaNickName);

    /**
     * 登录取消
     */
    void onCancel();

    /**
     * 登录失败
     *
     * @param exceptionReason 失败原因
     */
    void onFailed(String exceptionReason);
}
