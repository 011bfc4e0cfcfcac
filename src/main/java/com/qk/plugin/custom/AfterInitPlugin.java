/*
 * Takes the Activity from the first argument after SDK initialization and launches the custom
 * service on the UI thread with a fresh, unfilled CustomServiceBean.
 */
package com.qk.plugin.custom;

import android.app.Activity;
import android.util.Log;

import com.qk.plugin.customservice.CustomServiceBean;
import com.qk.plugin.customservice.QKCustomService;
import com.quicksdk.plugin.IPlugin;

/**
 * quicksdk 初始化回调
 */
public class AfterInitPlugin implements IPlugin {

    @Override
    public void callPlugin(Object... objects) {
        Log.d(Manager.TAG, "call AfterInitPlugin");
        final Activity activity = (Activity) objects[0];
        Log.d(Manager.TAG, "call AfterInitPlugin, activity = " + activity);

		// runOnUiThread runs the launch at once when already on the UI thread, and otherwise posts
		// it there.
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
				CustomServiceBean customServiceBean = new CustomServiceBean();
				QKCustomService.getInstance().launch(activity,
						customServiceBean);
            }
        });
    }
}
