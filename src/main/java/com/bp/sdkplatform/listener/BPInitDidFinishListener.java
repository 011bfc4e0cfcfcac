package com.bp.sdkplatform.listener;

/**
 * SDK初始化完成回调
 *
 */
public interface BPInitDidFinishListener {

    /**
     * 0 SDK_INIT_SUCCESSED, 1 SDK_INIT_FAIL.
     */
    void callback(int code);

}
