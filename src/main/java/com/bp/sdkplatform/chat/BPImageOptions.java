/*
 * Builds display options for network images in which one drawable stands for the loading,
 * empty-address and failed states, so a caller passes a single placeholder resource.
 */
package com.bp.sdkplatform.chat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 头像等网络图片的显示选项。
 */
public class BPImageOptions {

	/**
	 * 加载中、地址为空、加载失败时都显示 drawableResId。
	 */
	public static DisplayImageOptions initImageOptions(int drawableResId) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(drawableResId)
				.showImageForEmptyUri(drawableResId)
				.showImageOnFail(drawableResId)
				.build();
	}
}
