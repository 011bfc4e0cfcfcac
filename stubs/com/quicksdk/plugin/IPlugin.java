// Stand-in for QuickSDK's plug-in interface (com.quicksdk.plugin.IPlugin, vendor jar, on no registry).
package com.quicksdk.plugin;

public interface IPlugin {
    void callPlugin(Object... objects);
}
