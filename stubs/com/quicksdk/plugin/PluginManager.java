// Stand-in for QuickSDK's plug-in manager (com.quicksdk.plugin.PluginManager, vendor jar, on no registry).
// Loads an IPluginInit by class name, keeps the plug-ins it registers per node, and calls them there.
package com.quicksdk.plugin;

import android.util.Log;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class PluginManager {
    private static final PluginManager instance = new PluginManager();
    private final Map<PluginNode, List<IPlugin>> plugins = new EnumMap<PluginNode, List<IPlugin>>(PluginNode.class);

    public static PluginManager getInstance() {
        return instance;
    }

    public void loadPlugins(String initClassName) {
        plugins.clear();
        if (initClassName == null) {
            return;
        }
        try {
            ((IPluginInit) Class.forName(initClassName).newInstance()).registerPlugins(this);
        } catch (Exception e) {
            Log.e("quicksdk", "cannot load plug-ins " + initClassName, e);
        }
    }

    public void registerPlugin(PluginNode node, IPlugin plugin) {
        if (!plugins.containsKey(node)) {
            plugins.put(node, new ArrayList<IPlugin>());
        }
        plugins.get(node).add(plugin);
    }

    public void callPlugins(PluginNode node, Object... objects) {
        if (plugins.containsKey(node)) {
            for (IPlugin plugin : plugins.get(node)) {
                plugin.callPlugin(objects);
            }
        }
    }
}
