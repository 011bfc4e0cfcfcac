/*
 * Gives BPViewHelper's screen 6 its own class; all binding behaviour is inherited from
 * TYPasswordBindPhoneView.
 */
package com.bp.sdkplatform.view;

import android.content.Context;

/**
 * 账号管理中的绑定手机（BPViewHelper 第 6 个界面，BPAccessBindPhone 也打开它）。
 */
public class BPPasswordBindPhoneView extends TYPasswordBindPhoneView {

    public BPPasswordBindPhoneView(Context context) {
        super(context);
    }
}
