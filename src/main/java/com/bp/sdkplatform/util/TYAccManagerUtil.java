/*
 * Keeps one account-management dialog in a static field. A dialog that is showing is returned as
 * it is; otherwise a new dialog and a fresh set of views are built and opened on view 0.
 */
package com.bp.sdkplatform.util;

import android.app.Dialog;
import android.content.Context;

import com.bp.sdkplatform.view.TYAccManagerViewsHelper;

/**
 * 账号管理对话框：内容为 TYAccManagerViewsHelper 的各个界面，首界面为 0（TYAccManagerSmallView）。
 * context 须为 Activity：各界面用它启动其他 Activity。
 */
public class TYAccManagerUtil {

    private static Dialog mAccDialog = null;

    public static Dialog showAccDialog(Context context) {
        if (mAccDialog != null && mAccDialog.isShowing()) {
            return mAccDialog;
        }
        // The style is looked up by name; if it is missing, the id is 0 and the dialog gets the
        // default theme.
        mAccDialog = new Dialog(context, MResource.findStyle(context, "BPLoginDialog")) {
            // 返回键：回到上一个界面，在首界面时关闭
            @Override
            public void onBackPressed() {
                TYAccManagerViewsHelper.showPrevious();
            }
        };
        mAccDialog.setContentView(TYAccManagerViewsHelper.init(context));
        mAccDialog.setCanceledOnTouchOutside(false);
        TYAccManagerViewsHelper.setDisplayedChild(0, false);
        mAccDialog.show();
        return mAccDialog;
    }

    public static void dismissAccDialog() {
        if (mAccDialog != null) {
            mAccDialog.dismiss();
            mAccDialog = null;
        }
    }
}
