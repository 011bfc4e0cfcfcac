/*
 * Builds a title-less dialog in code, with a white row holding a spinner and a text whose padding
 * scales with screen density.
 */
package com.bp.sdkplatform.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 网络请求时显示的模态进度框：一个转圈加一行文字（代码构建，不用布局文件）。
 */
public class BPProgressDialog extends Dialog {

	private TextView mMessage;

	public BPProgressDialog(Context ctx) {
		super(ctx);
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp in pixels, used for the outer padding and for the gap before the text.
		int pad = (int) (16 * ctx.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundColor(Color.WHITE);
		layout.addView(new ProgressBar(ctx));
		mMessage = new TextView(ctx);
		mMessage.setTextColor(Color.BLACK);
		mMessage.setPadding(pad, 0, 0, 0);
		layout.addView(mMessage);
		setContentView(layout);
	}

	/**
	 * Returns this so calls can be chained, e.g. new BPProgressDialog(ctx).setMessage(id).show().
	 */
	public BPProgressDialog setMessage(int resId) {
		mMessage.setText(resId);
		return this;
	}

	public BPProgressDialog setMessage(String text) {
		mMessage.setText(text);
		return this;
	}
}
