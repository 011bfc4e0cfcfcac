/*
 * Callbacks for Facebook login success or failure, both without any payload.
 */
package com.bp.sdkplatform.login;

/**
 * 设置Facebook登录回调监听
 *
 */
public interface TYFacebookListener {

    void facebookLoginFail();

    void facebookLoginSuccess();
}
