/*
 * A dialog holding BPLoginViewsHelper's views, built with the given context, that ignores touches
 * outside itself and steps back through its views on the back key.
 */
package com.bp.sdkplatform.activity;

import android.app.Dialog;
import android.content.Context;

import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.view.BPLoginViewsHelper;

/**
 * 登录框：放置 BPLoginViewsHelper 的各个界面。有保存的账号时先显示 7，否则 0。
 * 界面用传入的 context（游戏的 Activity）创建。关闭都经过 BPLoginUtil，
 * 使下一次 showDiag 重新创建登录框。
 */
public class BPLoginDialog extends Dialog {

    public BPLoginDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(BPLoginViewsHelper.init(context));
        setCanceledOnTouchOutside(false);
        BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.getFirstIndex(context), false);
    }

    /**
     * 返回键：回到上一个界面；在首界面时关闭登录框（通知游戏取消登录）
     */
    @Override
    public void onBackPressed() {
        // showPrevious returns false when there is no earlier view, and only then is the dialog
        // closed through BPLoginUtil.
        if (!BPLoginViewsHelper.showPrevious()) {
            BPLoginUtil.dismissDiagListen();
        }
    }
}
