package com.bp.sdkplatform.view;

/**
 * 游戏设置的绑定手机结果回调（bpVerifyPhone）
 */
public interface BpPhoneVerifyListener {
    /**
     * state: 0 绑定成功，1 绑定失败，2 用户关闭
     */
    void callback(int state);
}
