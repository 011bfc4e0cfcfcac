// Stand-in for QuickSDK's Application base class (com.quicksdk.QuickSdkApplication, vendor jar, on no registry).
// At process start it reads the product settings and loads the plug-in manager named there.
package com.quicksdk;

import android.app.Application;

import com.quicksdk.plugin.PluginManager;
import com.quicksdk.utility.AppConfig;

public class QuickSdkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.getInstance().load(this);
        PluginManager.getInstance().loadPlugins(AppConfig.getInstance().getConfigValue("plugin_init"));
    }
}
