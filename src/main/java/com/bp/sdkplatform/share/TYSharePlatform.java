/*
 * Integer codes naming share targets, passed as the platform argument of TYShareListener
 * callbacks.
 */
package com.bp.sdkplatform.share;

public interface TYSharePlatform {
	
	public final static int WX_PERSON =0; // 微信好友
	
	public final static int WX_MOMENTS = 1; // 微信朋友圈
	
	public final static int FACEBOOK = 2; // Facebook分享
}
