/*
 * Receives share outcomes keyed by TYSharePlatform codes, with a message on cancel or error, and
 * supplies an Activity.
 */
package com.bp.sdkplatform.share;

import android.app.Activity;

public interface TYShareListener {
	
	
	public void onShareSuccess(int type);
	
	public void onShareCancel(int platform,String notify);
	
	public void onShareError(int platform,String msg);
	
	
	public Activity getActivity();
	
	
}
