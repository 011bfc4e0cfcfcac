/*
 * Wraps the Facebook SDK share dialog to post a link or a photo and report the outcome to a
 * TYShareListener under platform code FACEBOOK. The constructor creates a CallbackManager and
 * registers facebookCallback on a ShareDialog. The host Activity must forward its results through
 * onActivityResult so they reach that callback. Share calls show a loading dialog that the
 * callback hides before notifying the listener. Photos from a file are shrunk below 12 MiB first,
 * and onDestroy must be the last call.
 */
package com.bp.sdkplatform.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.DialogUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class FaceBookShareUtils {
	private Activity mActivity;
	private TYShareListener mShareListener;

	private String TAG = "FaceBookShareUtils";
	public static final int SHARE_REQUEST_CODE = 273;

	private CallbackManager callBackManager;

	/**
	 * Facebook 提供的ShareDialog
	 */
	private ShareDialog shareDialog;
	private ShareLinkContent.Builder shareLinkContentBuilder;
	
	/**
	 * 12582912 bytes is 12 × 1024 × 1024, the encoded JPEG size that compressBitmap keeps
	 * shrinking below.
	 */
	private int SHARE_IMG_MAX_SIZE = 12582912; //默认最大为12M
	
	private DialogUtil mDialogUtil = null;

	public FaceBookShareUtils(Activity activity, TYShareListener listener) {
		mActivity = activity;
		mShareListener = listener;
		init();
	}

	private void init() {
		mDialogUtil =  new DialogUtil();
		callBackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(mActivity);
		// This registration is what links SDK results, once forwarded by onActivityResult, to
		// facebookCallback.
		shareDialog.registerCallback(callBackManager, facebookCallback);
		shareLinkContentBuilder = new ShareLinkContent.Builder();
	}
	
	/**
	 * This is exposed so a host can forward results to the manager itself instead of calling
	 * onActivityResult.
	 */
	public CallbackManager getCallbackManager() {
		return callBackManager;
	}
	
	public void share(TYShareInfo shareInfo) { 
		
		mDialogUtil.showLoading(mActivity ,mActivity.getString(MResource.findString(mActivity, "bp_cy_loading")));
		 
		// The builder is a reused field, so the title and URL overwrite the values from an earlier
		// share.
		shareLinkContentBuilder.setContentTitle(shareInfo.getTitle()).setContentUrl(Uri.parse(shareInfo.getUrl()));
		// Null is passed explicitly for an empty description so a quote left in the reused builder
		// by an earlier share is cleared.
		shareLinkContentBuilder.setQuote(TextUtils.isEmpty(shareInfo.getDescription()) ? null : shareInfo.getDescription());
		ShareLinkContent shareLinkContent = shareLinkContentBuilder.build();
		// 检查ShareDialog showAPI 支持
		// 如果支持，则以ShareLinkContent显示ShareDialog
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareDialog.show(mActivity, shareLinkContent);
		}
		
	}

	/**
	 * Facebook分享回调监听器
	 */
	private FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>() {

		@Override
		public void onSuccess(Sharer.Result result) {
			Log.d(TAG, "Successfully posted...... postId: " + result.getPostId());
			mDialogUtil.hideLoading();
			// The loading dialog is hidden before the listener is told of success.
			mShareListener.onShareSuccess(TYSharePlatform.FACEBOOK);
		}

		@Override
		public void onCancel() {
			Log.d(TAG, "onCancel()......");
			// Cancel and error both go through invokeShareFailed and end in the listener's
			// onShareCancel, never onShareError; only the message differs.
			invokeShareFailed(MResource.findString(mActivity, "bp_share_cancel"));
		}

		@Override
		public void onError(FacebookException error) {
			Log.d(TAG, "onError()......");
			invokeShareFailed(MResource.findString(mActivity, "bp_share_fail"));
		}
	};

	/**
	 * 分享图片到Facebook平台,路径为本地文件路径
	 * @param path
	 */
	public void sharePhoto(String path) {
		// A null or empty path is reported as a cancel with a toast, before any loading dialog is
		// shown.
		if(TextUtils.isEmpty(path)) {
			BPToast.makeText(mActivity, MResource.findString(mActivity, "image_path_can_not_null"));
			mShareListener.onShareCancel(TYSharePlatform.FACEBOOK, mActivity.getResources().getString(MResource.findString(mActivity, "image_path_can_not_null")));
		} else {
			mDialogUtil.showLoading(mActivity, mActivity.getString(MResource.findString(mActivity, "bp_cy_loading")));
			// decodeFile yields null for a missing or undecodable file, so the loading dialog
			// shown just above must be hidden here.
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if (bitmap == null) {
				mDialogUtil.hideLoading();
				mShareListener.onShareCancel(TYSharePlatform.FACEBOOK, path+"(No such file or directory)");
			}else{
				// The loading dialog stays up until facebookCallback or onDestroy hides it.
				sharePhoto(compressBitmap(bitmap));
			}
		}
	}

	/**
	 * 分享图片到Facebook平台
	 * ，一行代码分享
	 * @param bitmap
	 */
	public void sharePhoto(Bitmap bitmap) {
		// A null bitmap is reported as a cancel; this overload never shows or hides the loading
		// dialog.
		if (bitmap == null) {
			mShareListener.onShareCancel(TYSharePlatform.FACEBOOK, "share image bitmap is null");
		}else {
	        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
	        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

	        if (ShareDialog.canShow(SharePhotoContent.class)) {
	            ShareDialog.show(mActivity, content);
	        }
		}
	}

	/**
	 * 
	 * 调用方需要将这个方法放入到对应的Activity中
	 */
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Log.d(TAG, "---->> onActivityResult() invoked");
		// Without this forwarding from the host Activity, facebookCallback never runs and the
		// loading dialog stays shown.
		callBackManager.onActivityResult(requestCode, resultCode, data);
	}

	private void invokeShareFailed(int resId) {
		mDialogUtil.hideLoading();
		// resId is a string resource id from MResource, so it is resolved to text before reaching
		// the listener.
		String notify = mActivity.getResources().getString(resId);
		mShareListener.onShareCancel(TYSharePlatform.FACEBOOK, notify);
	}
	
	/**
	 * Afterwards the builder, callback manager and listener are null, so share and
	 * onActivityResult must not be called again.
	 */
	public void onDestroy(){
		mDialogUtil.hideLoading();
		if (shareLinkContentBuilder!=null) {
			shareLinkContentBuilder = null;
		}
		if (callBackManager!=null) {
			callBackManager = null;
		}
		if (mShareListener!=null) {
			mShareListener = null;
		}
	}
	
	/**
	 *压缩图片，不大于SHARE_IMG_MAX_SIZE
	 * @param image
	 * @return
	 */
	private Bitmap compressBitmap(Bitmap image) {    
		ByteArrayOutputStream baos = new ByteArrayOutputStream();    
		// This first pass at full quality measures whether any shrinking is needed.
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int quality = 100;    
        // 循环判断如果压缩后图片是否大于SHARE_IMG_MAX_SIZE ,大于继续压缩     
        while ( (baos.toByteArray().length) > SHARE_IMG_MAX_SIZE) {    
            baos.reset();// 重置baos即清空baos                
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 这里压缩quality%，把压缩后的数据存放到baos中        
            quality -= 10;// 每次都减少10             
        }    
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中       
        // The limit bounds the encoded bytes, not the memory of the decoded bitmap returned here.
        return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片 
        
    }    
}
