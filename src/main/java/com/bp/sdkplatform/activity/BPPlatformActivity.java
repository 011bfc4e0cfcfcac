/*
 * Hosts the platform views. onCreate fixes the orientation, makes sure ImageLoader is ready,
 * resets BPViewHelper's view stack and shows the view named by the "id" extra, which defaults to
 * 0. The back key is handed to BPViewHelper.
 */
package com.bp.sdkplatform.activity;

import android.app.Activity;
import android.os.Bundle;

import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.view.BPViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 平台界面的宿主：按 intent 的 "id" 经 BPViewHelper 显示对应界面
 * （3 账号管理，6 绑定手机，14 附近的人，26/27/28 论坛与攻略，29 消息）。
 * 返回键回到上一个界面，没有上一个时关闭。
 */
public class BPPlatformActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BPPlatformEntry.getInstance().initScreenOrientation(this);
        // 游客的账号管理界面用 ImageLoader 显示头像，显示前须完成初始化
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        // 每次打开都从新的界面栈开始
        BPViewHelper.cleanUp();
        BPViewHelper.showNext(getIntent().getIntExtra("id", 0), this);
    }

    @Override
    public void onBackPressed() {
        // super is not called here, so closing the activity when no earlier view exists is left to
        // BPViewHelper.showPrevious.
        BPViewHelper.showPrevious(this);
    }
}
