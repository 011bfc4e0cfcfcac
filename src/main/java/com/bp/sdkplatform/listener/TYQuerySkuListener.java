/*
 * Callback reporting, as an int state, which goods the current channel supports.
 */
package com.bp.sdkplatform.listener;

/**
 * 查询当前渠道支持的商品回调
 *
 */
public interface TYQuerySkuListener {

    void callback(int state);

}
