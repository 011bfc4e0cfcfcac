package com.sdk.skppb.sdkjar.unity;

import android.app.Activity;
import android.os.Bundle;

import com.quicksdk.Sdk;
import com.unity3d.player.UnityPlayer;

/**
 * Base of the game activity: shows the Unity player and starts QuickSDK with the product code and key.
 * Lifecycle is not handed to QuickSDK here: MainActivity passes it to the custom service itself.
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

    public abstract String getProductCode();

    public abstract String getProductKey();
}
