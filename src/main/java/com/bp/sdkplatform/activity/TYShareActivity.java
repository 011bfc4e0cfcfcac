/*
 * Shares content through Facebook based on intent extras and closes itself when the share ends.
 * onCreate builds a TYShareInfo from the string extras. When the platform extra is FACEBOOK, which
 * is also the default when the extra is absent, it calls shareFacebook. FacebookShareModule
 * reports through mShareListener, and its success, cancel and error callbacks each show a toast
 * and finish. onActivityResult and onDestroy are forwarded to the module once it exists.
 */
package com.bp.sdkplatform.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bp.sdkplatform.share.FacebookShareModule;
import com.bp.sdkplatform.share.TYShareInfo;
import com.bp.sdkplatform.share.TYShareListener;
import com.bp.sdkplatform.share.TYSharePlatform;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;

public class TYShareActivity extends Activity {

    /**
     * Callers must put the extras under these keys; every extra except the platform is read as a
     * string.
     */
    public static final String EXTRA_SHARE_PLATFORM = "share_platform";
    public static final String EXTRA_SHARE_TYPE = "share_type";
    public static final String EXTRA_SHARE_TITLE = "shareTitle";
    public static final String EXTRA_SHARE_DESC = "shareDesc";
    public static final String EXTRA_SHARE_URL = "shareUrl";
    public static final String EXTRA_SHARE_IMAGE_PATH = "shareImagePath";

    private static final String TAG = "TYShareActivity";

    private TYShareInfo mShareInfo;
    private FacebookShareModule mFacebookShareModule;

    private TYShareListener mShareListener = new TYShareListener() {
        @Override
        public Activity getActivity() {
            // Gives the share module the host activity it needs to start the share.
            return TYShareActivity.this;
        }

        @Override
        public void onShareSuccess(int shareType) {
            BPToast.makeText(TYShareActivity.this, MResource.findString(TYShareActivity.this, "bp_share_success"));
            finish();
        }

        @Override
        public void onShareCancel(int shareType, String error) {
            BPToast.makeText(TYShareActivity.this, "share canceled, " + error);
            finish();
        }

        @Override
        public void onShareError(int shareType, String error) {
            BPToast.makeText(TYShareActivity.this, "share error, " + error);
            finish();
        }

    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mShareInfo = new TYShareInfo(intent.getStringExtra(EXTRA_SHARE_TYPE), intent.getStringExtra
                (EXTRA_SHARE_TITLE), intent.getStringExtra(EXTRA_SHARE_DESC), intent.getStringExtra
                (EXTRA_SHARE_URL), intent.getStringExtra(EXTRA_SHARE_IMAGE_PATH));
        // An intent without a platform extra falls back to FACEBOOK, so it still shares.
        int platform = intent.getIntExtra(EXTRA_SHARE_PLATFORM, TYSharePlatform.FACEBOOK);
        if (platform == TYSharePlatform.FACEBOOK) {
            shareFacebook(mShareInfo.getType());
        }
    }

    public void shareFacebook(String type) {
        mFacebookShareModule = new FacebookShareModule(mShareListener);
        // "url_link" shares the whole info and "image" shares only the image path. Any other type
        // starts no share, so no callback fires and the activity stays open.
        if (type.equals("url_link")) {
            mFacebookShareModule.share(mShareInfo);
        } else if (type.equals("image")) {
            mFacebookShareModule.sharePhoto(mShareInfo.getImagePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "---->> requestCode: " + requestCode);
        // Null when no Facebook share was started, in which case the result is only logged.
        if (mFacebookShareModule != null) {
            Log.d(TAG, "---->> onActivityResult() invoked");
            mFacebookShareModule.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFacebookShareModule != null) {
            mFacebookShareModule.onDestroy();
        }
    }
}
