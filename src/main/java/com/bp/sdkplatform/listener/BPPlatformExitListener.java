/*
 * Callback for leaving the platform; its single method takes no arguments, so the implementer
 * receives no result code.
 */
package com.bp.sdkplatform.listener;

/**
 * 退出平台回调
 *
 */
public interface BPPlatformExitListener {

    void callback();

}
