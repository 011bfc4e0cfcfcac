/*
 * Resolves resource ids at run time from a type and a name through Resources.getIdentifier under
 * the context's package; each find method only supplies the type string, and every caller must
 * handle a result of 0.
 */
package com.bp.sdkplatform.util;

import android.content.Context;

import com.bp.sdkplatform.application.BPApplication;

/**
 * 按名称查找资源 id（getIdentifier，使用 context 的包名）。找不到时返回 0。
 */
public class MResource {

	public static int findLayout(Context ctx, String name) {
		return getIdByName(ctx, "layout", name);
	}

	public static int findViewId(Context ctx, String name) {
		return getIdByName(ctx, "id", name);
	}

	public static int findString(Context ctx, String name) {
		return getIdByName(ctx, "string", name);
	}

	public static int findDrawable(Context ctx, String name) {
		return getIdByName(ctx, "drawable", name);
	}

	public static int findAnim(Context ctx, String name) {
		return getIdByName(ctx, "anim", name);
	}

	public static int findStyle(Context ctx, String name) {
		return getIdByName(ctx, "style", name);
	}

	private static int getIdByName(Context ctx, String type, String name) {
		// 有的调用方传入尚未赋值的静态 context（如 BPLoginUtil.showLoginLoading），此时用 Application
		if (ctx == null) {
			ctx = BPApplication.getInstance();
			if (ctx == null) {
				// Without any context there is no package or Resources to search, so this reports
				// not found, just as getIdentifier would.
				return 0;
			}
		}
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}
}
