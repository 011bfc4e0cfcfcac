package com.bp.sdkplatform.share;

/**
 * TYShareActivity 使用的 Facebook 分享模块：即 FaceBookShareUtils，宿主 Activity 取自监听器的 getActivity()。
 */
public class FacebookShareModule extends FaceBookShareUtils {

	public FacebookShareModule(TYShareListener listener) {
		super(listener.getActivity(), listener);
	}
}
