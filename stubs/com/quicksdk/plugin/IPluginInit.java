// Stand-in for QuickSDK's plug-in registration interface (com.quicksdk.plugin.IPluginInit, vendor jar, on no registry).
package com.quicksdk.plugin;

public interface IPluginInit {
    void registerPlugins(PluginManager pluginManager);
}
