/*
 * Pairs a response code with a message. Success means the code equals IabHelper's OK code, so any
 * other store or helper code counts as failure.
 */
package com.bp.sdkplatform.billing;

/**
 * 一次应用内支付操作的结果：响应码（0为成功）和说明文字。
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
