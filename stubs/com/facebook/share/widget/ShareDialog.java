// Stand-in for the Facebook SDK's ShareDialog (com.facebook.share.widget.ShareDialog). show opens the
// "Facebook share screen": an activity request (code 64207) whose Intent carries what is shared (link:
// extras title, url, quote; photos: photo_count) and the id the post gets. The screen's answer comes back
// through the activity's onActivityResult to the CallbackManager the dialog was registered with:
// RESULT_OK means posted, anything else a cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

import java.util.UUID;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.standin.SHARE";
    public static final String EXTRA_POST_ID = "post_id";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            callback.onSuccess(new Sharer.Result(data.getStringExtra(EXTRA_POST_ID)));
                        } else {
                            callback.onCancel();
                        }
                        return true;
                    }
                });
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public static void show(Activity activity, ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            intent.putExtra("title", link.getContentTitle());
            intent.putExtra("url", String.valueOf(link.getContentUrl()));
            intent.putExtra("quote", link.getQuote());
        } else if (content instanceof SharePhotoContent) {
            intent.putExtra("photo_count", ((SharePhotoContent) content).getPhotos().size());
        }
        intent.putExtra(EXTRA_POST_ID, UUID.randomUUID().toString());
        activity.startActivityForResult(intent, CallbackManagerImpl.SHARE_REQUEST_CODE);
    }
}
