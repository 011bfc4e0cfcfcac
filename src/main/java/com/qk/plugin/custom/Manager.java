/*
 * Registers this package's plugins with the QuickSDK plugin manager, so the SDK can call them at
 * its nodes. Each node gets a new instance: after init, destroy, stop and resume all forward the
 * Activity to QKCustomService, and extend-function calls go to CallFunctionPlugin.
 */
package com.qk.plugin.custom;

import android.util.Log;

import com.quicksdk.plugin.IPluginInit;
import com.quicksdk.plugin.PluginManager;
import com.quicksdk.plugin.PluginNode;

/**
 * Plugin管理类
 * 用于注册Plugin
 */
public class Manager implements IPluginInit {
    /**
     * Log tag shared with AfterInitPlugin.
     */
    public static final String TAG = "com.qk.plugin";

    @Override
    public void registerPlugins(PluginManager pluginManager) {
        //注册quicksdk生命周期回调
        Log.d(TAG, "registerPlugins");
        pluginManager.registerPlugin(PluginNode.AFTER_INIT, new AfterInitPlugin());
        
        pluginManager.registerPlugin(PluginNode.ON_DESTROY, new OnDestoryPlugin());
        pluginManager.registerPlugin(PluginNode.ON_STOP, new OnStopPlugin());
        pluginManager.registerPlugin(PluginNode.ON_RESUME, new OnResumePlugin());
        pluginManager.registerPlugin(PluginNode.AT_CALL_EXTEND_FUNCTION,
        		new CallFunctionPlugin());
        
    }
}
