package com.bp.sdkplatform.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.view.BPWebPageView;

/**
 * 带标题的网页（如活动首页）：intent 的 "url" 与 "title"。
 */
public class BPPublicActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BPPlatformEntry.getInstance().initScreenOrientation(this);
        Intent intent = getIntent();
        setContentView(new BPWebPageView(this, intent.getStringExtra("title"), intent.getStringExtra("url"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }));
    }
}
