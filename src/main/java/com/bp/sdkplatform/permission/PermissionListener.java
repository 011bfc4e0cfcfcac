/*
 * Receives the outcome of a runtime permission request, split into the granted and the denied
 * permission names.
 */
package com.bp.sdkplatform.permission;

import android.support.annotation.NonNull;

/**
 * 动态申请权限包装类回调监听：授权后回调、拒绝后的回调
 */
public interface PermissionListener {
	
	void permissionGranted(@NonNull String[] permissions);
	
	void permissionDenied(@NonNull String[] permissions);

}
