/*
 * Manages one floating button added through WindowManager over the game window; tapping it opens
 * the account manager through BPPlatformEntry. TYShowPendantWindow inflates and adds the view on
 * its first call and only moves it afterwards. hidePendant toggles visibility but keeps the view
 * attached, while TYRemovePendant detaches it so the next show rebuilds it. The new-message flag
 * mHasNew survives all of these and is reapplied on every show, so setNew can be called before the
 * view exists. These calls touch views, so they belong on the UI thread.
 */
package com.bp.sdkplatform.entry;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.bp.sdkplatform.util.MResource;

/**
 * 游戏界面上的悬浮按钮（挂件）：点击打开账号管理；有新消息时按钮上显示 "new" 标记。
 * 按钮是加在游戏 Activity 窗口上的子窗口，同一时间只有一个。
 */
public class TYPendantUtil {

	private static TYPendantUtil instance;

	/**
	 * Set on the first show and kept after removal; a later rebuild replaces it with the service
	 * from the new context.
	 */
	private WindowManager mWindowManager;
	private View mPendantView;
	private View mNewView;
	/**
	 * Reused for every move; because gravity is LEFT|TOP, x and y are pixel offsets from the
	 * top-left corner.
	 */
	private WindowManager.LayoutParams mParams;
	/** 有未读消息；挂件之后才显示时也带上标记 */
	private boolean mHasNew = false;

	public static synchronized TYPendantUtil getInstance() {
		if (instance == null) {
			instance = new TYPendantUtil();
		}
		return instance;
	}

	/**
	 * 在 (x, y) 处显示挂件（像素，相对窗口左上角）；已显示时移到该处。
	 */
	public void TYShowPendantWindow(final Context context, int x, int y) {
		// A null view means the pendant was never shown or has been removed; either way a fresh
		// view is built.
		if (mPendantView == null) {
			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			mPendantView = LayoutInflater.from(context).inflate(MResource.findLayout(context, "bp_pendant_view"), null);
			mNewView = mPendantView.findViewById(MResource.findViewId(context, "bp_pendant_new"));
			// The listener captures the context of the call that built the view. Later shows with
			// another context still open the account manager with this first one, until the view
			// is removed and rebuilt.
			mPendantView.findViewById(MResource.findViewId(context, "bp_pendant_icon"))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							BPPlatformEntry.getInstance().TYAccessAccountManager(context);
						}
					});
			// NOT_FOCUSABLE leaves key input with the game, and NOT_TOUCH_MODAL lets touches
			// outside the button reach the windows behind it.
			mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					PixelFormat.TRANSLUCENT);
			mParams.gravity = Gravity.LEFT | Gravity.TOP;
			mParams.x = x;
			mParams.y = y;
			mWindowManager.addView(mPendantView, mParams);
		} else {
			mParams.x = x;
			mParams.y = y;
			// An attached view is moved in place, because adding a view that is already attached
			// throws IllegalStateException.
			mWindowManager.updateViewLayout(mPendantView, mParams);
		}
		// Needed because hidePendant may have set the view GONE; showing again makes it visible at
		// the given position.
		mPendantView.setVisibility(View.VISIBLE);
		// Reapplies the stored flag, so a setNew made while the view was absent or hidden takes
		// effect here.
		mNewView.setVisibility(mHasNew ? View.VISIBLE : View.GONE);
	}

	/**
	 * 靠左边缘显示挂件，高度在屏幕的三分之一处。
	 */
	public void TYShowPendantWindow(Context context) {
		int height = context.getResources().getDisplayMetrics().heightPixels;
		// Example: a display 1920 pixels high puts the pendant at x 0, y 640; integer division
		// drops any remainder.
		TYShowPendantWindow(context, 0, height / 3);
	}

	/**
	 * 移除挂件（注销时）；之后显示会重新创建。
	 */
	public void TYRemovePendant(Context context) {
		if (mPendantView != null) {
			// Nulling mPendantView is what makes the next show add a new view instead of updating
			// this detached one.
			mWindowManager.removeView(mPendantView);
			mPendantView = null;
			mNewView = null;
		}
	}

	/** 隐藏挂件但不移除，再次显示时回到原处 */
	void hidePendant() {
		if (mPendantView != null) {
			mPendantView.setVisibility(View.GONE);
		}
	}

	/** 显示或去掉 "new" 标记 */
	void setNew(boolean hasNew) {
		mHasNew = hasNew;
		// When no view exists only the flag changes; TYShowPendantWindow applies it later.
		if (mNewView != null) {
			mNewView.setVisibility(hasNew ? View.VISIBLE : View.GONE);
		}
	}
}
