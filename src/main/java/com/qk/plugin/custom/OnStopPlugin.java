/*
 * Forwards the Activity from the first argument to QKCustomService.onStop on the stop node.
 */
package com.qk.plugin.custom;

import android.app.Activity;

import com.qk.plugin.customservice.QKCustomService;
import com.quicksdk.plugin.IPlugin;

public class OnStopPlugin implements IPlugin {
    @Override
    public void callPlugin(Object... objects) {
        final Activity activity = (Activity) objects[0];
        QKCustomService.getInstance().onStop(activity);
    }
}
