// Stand-in for QuickSDK's entry point (com.quicksdk.Sdk, vendor jar, on no registry).
// init checks the product code and key and, when both are set, fires the AFTER_INIT plug-ins;
// onResume, onStop and onDestroy fire the plug-ins of their node; exit finishes the game activity.
package com.quicksdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.quicksdk.plugin.PluginManager;
import com.quicksdk.plugin.PluginNode;

public class Sdk {
    private static final Sdk instance = new Sdk();
    private String productCode;
    private String productKey;
    private Activity exited;

    public static Sdk getInstance() {
        return instance;
    }

    public void init(Activity activity, String productCode, String productKey) {
        this.productCode = null;
        this.productKey = null;
        if (TextUtils.isEmpty(productCode) || TextUtils.isEmpty(productKey)) {
            Log.e("quicksdk", "init failed: product code or key missing");
            return;
        }
        this.productCode = productCode;
        this.productKey = productKey;
        PluginManager.getInstance().callPlugins(PluginNode.AFTER_INIT, activity);
    }

    public void onResume(Activity activity) {
        PluginManager.getInstance().callPlugins(PluginNode.ON_RESUME, activity);
    }

    public void onStop(Activity activity) {
        PluginManager.getInstance().callPlugins(PluginNode.ON_STOP, activity);
    }

    public void onDestroy(Activity activity) {
        PluginManager.getInstance().callPlugins(PluginNode.ON_DESTROY, activity);
    }

    public void exit(Activity activity) {
        exited = activity;
        activity.finish();
    }

    /** The product code of the last successful init, else null. */
    public String getProductCode() {
        return productCode;
    }

    public String getProductKey() {
        return productKey;
    }

    /** The activity of the last exit call. */
    public Activity getExitedActivity() {
        return exited;
    }
}
