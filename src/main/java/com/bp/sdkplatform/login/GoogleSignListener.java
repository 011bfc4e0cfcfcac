/*
 * Callbacks for Google login and logout outcomes.
 */
package com.bp.sdkplatform.login;

public interface GoogleSignListener {

    void googleLoginSuccess(String token);

    void googleLoginFail(String msg);

    void googleLogoutSuccess();

    void googleLogoutFail();
}
