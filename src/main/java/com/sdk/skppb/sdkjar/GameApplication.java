/*
 * Application class for the QuickSdk host that installs MultiDex as soon as the base context is
 * attached.
 */
package com.sdk.skppb.sdkjar;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.quicksdk.QuickSdkApplication;

public class GameApplication extends QuickSdkApplication {

    /**
     * 当应用的进程被创建时回调该函数（包括核心进程和其他进程）
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //初始化 multidex
        MultiDex.install(this);
    }
}
