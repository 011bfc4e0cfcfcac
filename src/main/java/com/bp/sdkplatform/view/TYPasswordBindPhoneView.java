/*
 * Reuses TYAccManagerBindPhoneView's binding screen in the BPViewHelper flow by replacing only
 * what its back button does.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bp.sdkplatform.util.MResource;

/**
 * 平台界面（BPViewHelper）中的绑定手机：TYAccManagerBindPhoneView 的绑定流程，
 * 返回键回到 BPViewHelper 的上一个界面。
 */
public class TYPasswordBindPhoneView extends TYAccManagerBindPhoneView {

    public TYPasswordBindPhoneView(final Context context) {
        super(context);
        // Set after super so it replaces the listener the parent put on the same button. Back then
        // hides the keyboard and returns through BPViewHelper with the same Context, which must be
        // the platform Activity.
        findViewById(MResource.findViewId(context, "ty_iv_left_btn")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
                BPViewHelper.showPrevious(context);
            }
        });
    }
}
