/*
 * Shows either the FAQ view or a titled web page built from the "title" and "url" extras. In FAQ
 * mode, key presses go first to the FAQ view, and only keys it does not consume reach the
 * activity.
 */
package com.bp.sdkplatform.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.view.BPFAQView;
import com.bp.sdkplatform.view.BPWebPageView;

/**
 * 带标题的网页（如活动首页）：intent 的 "url" 与 "title"。
 * "tag" 为 16 时显示常见问题（BPFAQView），返回键先在其网页中后退。
 */
public class BPPublicActivity extends Activity {

    private BPFAQView mFaqView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BPPlatformEntry.getInstance().initScreenOrientation(this);
        Intent intent = getIntent();
        if (intent.getIntExtra("tag", 0) == 16) {
            mFaqView = new BPFAQView(this);
            setContentView(mFaqView);
            // Returns early so the FAQ view is the only content. On the other path mFaqView stays
            // null, which onKeyDown checks.
            return;
        }
        // The page's close listener finishes the activity.
        setContentView(new BPWebPageView(this, intent.getStringExtra("title"), intent.getStringExtra("url"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the FAQ view does not consume, and every key on a plain page, fall through to
        // default handling, so back then closes the activity.
        if (mFaqView != null && mFaqView.onKeyDownListen(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
