/*
 * Holds the login result code together with the user details. They stay 0 and null until set, and
 * the setters store the given object as is, with no copy.
 */
package com.bp.sdkplatform.login;

/**
 * 登录接口的返回结果：result 码和用户信息
 */
public class BPLoginResult {

    private int result;
    private BPLoginResultInfo resultInfo;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public BPLoginResultInfo getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(BPLoginResultInfo resultInfo) {
        this.resultInfo = resultInfo;
    }
}
