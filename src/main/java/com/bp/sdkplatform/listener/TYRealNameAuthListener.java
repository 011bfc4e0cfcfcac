/*
 * Callback delivering the result of real-name authentication as one int state.
 */
package com.bp.sdkplatform.listener;

/**
 * 设置实名认证回调
 *
 */
public interface TYRealNameAuthListener {
    void callback(int state);

}
