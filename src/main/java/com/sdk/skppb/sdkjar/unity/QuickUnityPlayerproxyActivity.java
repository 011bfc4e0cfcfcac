package com.sdk.skppb.sdkjar.unity;

import android.app.Activity;
import android.os.Bundle;

import com.quicksdk.Sdk;
import com.unity3d.player.UnityPlayer;

/**
 * Base of the game activity: shows the Unity player, starts QuickSDK with the product code and key,
 * and hands the activity's lifecycle to QuickSDK.
 */
public abstract class QuickUnityPlayerproxyActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        Sdk.getInstance().init(this, getProductCode(), getProductKey());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Sdk.getInstance().onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Sdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Sdk.getInstance().onDestroy(this);
    }

    public abstract String getProductCode();

    public abstract String getProductKey();
}
