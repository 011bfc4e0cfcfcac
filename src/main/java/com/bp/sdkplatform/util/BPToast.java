/*
 * Both overloads pick a context, falling back to BPApplication.getInstance() when none is given,
 * and return silently if that is also null. show then displays the Toast directly on the main
 * thread, or posts it there when called from another thread.
 */
package com.bp.sdkplatform.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bp.sdkplatform.application.BPApplication;

/**
 * 显示一个短 Toast。可在任意线程调用（在主线程显示）；context 为 null 时用 Application。
 */
public class BPToast {

	public static void makeText(Context ctx, int resId) {
		Context context = ctx != null ? ctx : BPApplication.getInstance();
		if (context == null) {
			return;
		}
		// getString throws Resources.NotFoundException for an unknown id, before anything is
		// posted.
		show(context, context.getString(resId));
	}

	public static void makeText(Context ctx, String text) {
		Context context = ctx != null ? ctx : BPApplication.getInstance();
		if (context == null) {
			return;
		}
		show(context, text);
	}

	private static void show(final Context context, final String text) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		};
		// On the main thread the toast is shown synchronously. Elsewhere it is posted, so it
		// appears after the current main-thread work, and the context is held until then.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
