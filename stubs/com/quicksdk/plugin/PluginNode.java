// Stand-in for QuickSDK's plug-in call points (com.quicksdk.plugin.PluginNode, vendor jar, on no registry).
package com.quicksdk.plugin;

public enum PluginNode {
    AFTER_INIT, ON_RESUME, ON_STOP, ON_DESTROY, AT_CALL_EXTEND_FUNCTION
}
