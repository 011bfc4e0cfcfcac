/*
 * Handles SDK extend-function calls whose arguments are an Activity, an Integer operation code
 * and, for code 109, an Object[] of role details. That call fills a CustomServiceBean with the
 * logged-in user's uid and name plus the role fields, then shows the custom service on the UI
 * thread, and other codes do nothing.
 */
package com.qk.plugin.custom;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.qk.plugin.customservice.CustomServiceBean;
import com.qk.plugin.customservice.QKCustomService;
import com.quicksdk.User;
import com.quicksdk.plugin.IPlugin;

/**
 * 调用sdk扩展接口
 */
public class CallFunctionPlugin implements IPlugin {
    @Override
    public void callPlugin(Object... objects) {
		Log.d("channel", "callPlugin : 打开客服");
        final Activity activity = (Activity) objects[0];
        // This unboxing sits outside the try, so a null or non-Integer second argument is not
        // caught.
        final int optCode = (Integer) objects[1];


        /**
         * 客服接口
         */
        if (optCode == 109) {
        	// Any failure while building the bean, such as missing user info or a short or
        	// mistyped info array, is logged and turned into a failure toast.
        	try {
        		Object[] info = (Object[]) objects[2];
        		final CustomServiceBean customServiceBean = new CustomServiceBean();
                customServiceBean.setUid(User.getInstance().getUserInfo().getUID());
                customServiceBean.setUsername(User.getInstance().getUserInfo().getUserName());
        		// The info array order is role id, role name, server name and VIP level, each cast
        		// to String.
        		customServiceBean.setRoleId((String) info[0]);
                customServiceBean.setRoleName((String) info[1]);
                customServiceBean.setRoleServerName((String) info[2]);
                customServiceBean.setVipLevel((String) info[3]);
            	activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
						QKCustomService.getInstance().showCustomService(
								activity, customServiceBean);
                    }
                });
        	} catch (Exception e) {
        		Log.e("plugin", e.toString());
        		activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	 Toast.makeText(activity, "启动客服失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
