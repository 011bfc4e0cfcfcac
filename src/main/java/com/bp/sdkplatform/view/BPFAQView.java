/*
 * Shows a web FAQ page whose query string carries the current user's game, channel and client ids,
 * inside a title bar with a close button and back, forward and refresh buttons. Construction fills
 * in the ids and the URL first, then inflates the views and schedules the first load, then wires
 * the buttons. A main-looper Handler shows or hides a loading dialog: each navigation action posts
 * a show message, and each finished page posts the close message. The host Activity should pass
 * key presses to onKeyDownListen so that back walks the web history before closing. The context
 * must be an Activity, because the close paths cast it to one.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.chat.BPChatHelper;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.DialogUtil;
import com.bp.sdkplatform.util.MResource;

@SuppressLint("SetJavaScriptEnabled")
public class BPFAQView extends RelativeLayout {
	/**
	 * Message codes read by handler: 1 and 3 show the loading dialog with different texts, and 2
	 * hides it.
	 */
	public static final int SHOW_PROGRESS = 1;
	public static final int CLOSE_PROGRESS = 2;
	public static final int SHOW_UPDATE_PROGRESS = 3;
	private ImageView mTitleLeftBtn;
	private TextView mTitleTv;
	private Context context = null;
	private WebView webView = null;

	private String gameId = null;
	private String channelId = null;
	private String cmsMid = null;
	/**
	 * initParameters overwrites this during construction, before the delayed load runs, so the
	 * first load never uses this value.
	 */
	private String path = "http://203.0.113.10:8082/html/faq/index.html?gameId=10000&channelId=10000&cmsmid=10000";
	private TextView backTextView = null;
	private TextView forwardTextView = null;
	private TextView freshTextView = null;
	private DialogUtil dialogUtil = null;

	public BPFAQView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public BPFAQView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public BPFAQView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Order matters: initParameters builds path and creates dialogUtil before initViews schedules
	 * the load, and initListeners needs the text views that initViews looks up.
	 */
	private void init() {
		initParameters();
		initViews();
		initListeners();

	}

	private void initViews() {
		LayoutInflater.from(context).inflate(MResource.findLayout(context, "bp_faq_view"), this);
		mTitleLeftBtn = (ImageView) findViewById(MResource.findViewId(context, "iv_left_btn"));
		mTitleTv = (TextView) findViewById(MResource.findViewId(context, "tv_title"));
		// Default title; setTitle can replace it after construction.
		mTitleTv.setText("常见问题");
		// Closing casts the context to Activity, so it throws if the view was built with any other
		// kind of context.
		mTitleLeftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) context).finish();
				((Activity) context).overridePendingTransition(0, MResource.findAnim(context, "bp_push_right_out"));
			}
		});

		backTextView = (TextView) findViewById(MResource.findViewId(context, "bp_forum_tool_back"));
		forwardTextView = (TextView) findViewById(MResource.findViewId(context, "bp_forum_tool_next"));
		freshTextView = (TextView) findViewById(MResource.findViewId(context, "bp_forum_tool_refresh"));

		webView = (WebView) findViewById(MResource.findViewId(context, "faq_webview"));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// After each page, the back and forward backgrounds are set from whether the
				// history allows that move, and the loading dialog is closed.
				super.onPageFinished(view, url);
				if (view.canGoBack()) {
					backTextView.setBackgroundResource(MResource.findDrawable(context, "bp_web_back"));
				} else {
					backTextView.setBackgroundResource(MResource.findDrawable(context, "bp_webview_back_selector"));
				}

				if (view.canGoForward()) {
					forwardTextView.setBackgroundResource(MResource.findDrawable(context, "bp_web_forward"));
				} else {
					forwardTextView.setBackgroundResource(MResource.findDrawable(context, "bp_webview_forward_selector"));
				}
				handler.sendEmptyMessage(CLOSE_PROGRESS);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				// Let the user decide whether to continue despite the certificate error
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(MResource.findString(context, "webview_ssl_dialog_msg"));
				builder.setPositiveButton(MResource.findString(context, "webview_ssl_dialog_sure_btn"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.proceed();
					}
				});
				builder.setNegativeButton(MResource.findString(context, "webview_ssl_dialog_cancel_btn"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
				// The check on ACTION_UP makes cancel run once per back press rather than on both
				// key down and key up; other keys return false, so the dialog handles them itself.
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean flag = false;
						if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
							handler.cancel();
							dialog.dismiss();
							flag = true;
						}
						return flag;
					}
				});
				final AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

		// handler is a field initializer and already exists here, because field initializers run
		// before the constructor body calls init. The page loads 100 ms later, and the dialog
		// opens just before it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(SHOW_PROGRESS);
				webView.loadUrl(path);
			}
		}, 100);

	}

	public void setTitle(String title) {
		mTitleTv.setText(title);
	}

	/**
	 * Each id that BPChatHelper.isNotNull rejects falls back to "10000". For example, game id
	 * "25", no channel id and client id "abc" give the query gameId=25&channelId=10000&cmsmid=abc.
	 */
	private void initParameters() {
		dialogUtil = new DialogUtil();
		gameId = BPUserInfo.getInstance().getGameId();
		channelId = BPUserInfo.getInstance().getChannelId();
		cmsMid = BPUserInfo.getInstance().getClientId();

		if (!BPChatHelper.isNotNull(gameId)) {
			gameId = "10000";
		}
		if (!BPChatHelper.isNotNull(channelId)) {
			channelId = "10000";
		}
		if (!BPChatHelper.isNotNull(cmsMid)) {
			cmsMid = "10000";
		}
		path = "http://files.helpdesk.example/html/faq/index.html?gameId=" + gameId + "&channelId=" + channelId + "&cmsmid=" + cmsMid;
	}

	private void initListeners() {
		backTextView.setOnClickListener(clickListener);
		forwardTextView.setOnClickListener(clickListener);
		freshTextView.setOnClickListener(clickListener);
	}

	/**
	 * One listener serves all three buttons and tells them apart by identity. Back and forward
	 * show the dialog only when the history allows the move. Refresh always shows it, and
	 * onPageFinished closes it after the reload.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backTextView) {
				if (webView.canGoBack()) {
					handler.sendEmptyMessage(SHOW_PROGRESS);
					webView.goBack();
				}
			} else if (v == forwardTextView) {
				if (webView.canGoForward()) {
					handler.sendEmptyMessage(SHOW_PROGRESS);
					webView.goForward();
				}
			} else if (v == freshTextView) {
				handler.sendEmptyMessage(SHOW_UPDATE_PROGRESS);
				webView.invalidate();
				webView.reload();
			}
		}
	};

	/**
	 * Bound to the main looper, so the dialog calls run on the UI thread whatever thread sends the
	 * message. Other codes are ignored.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_PROGRESS:
					dialogUtil.showLoading(context, "正在加载中...");
					break;
				case CLOSE_PROGRESS:
					dialogUtil.hideLoading();
					break;
				case SHOW_UPDATE_PROGRESS:
					dialogUtil.showLoading(context, "正在更新中...");
					break;
			}
		}
	};

	/**
	 * Returns true only for the back key, which is consumed whether it goes back in history or
	 * finishes the Activity. Every other key returns false so the caller can handle it.
	 */
	public boolean onKeyDownListen(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				flag = true;
				if (webView.canGoBack()) {
					handler.sendEmptyMessage(SHOW_PROGRESS);
					webView.goBack();
				} else {
					((Activity) context).finish();
					((Activity) context).overridePendingTransition(0, MResource.findAnim(context, "bp_push_right_out"));
				}
				break;
		}
		return flag;
	}

	@Override
	protected void onDetachedFromWindow() {
		// The WebView is destroyed when the view is detached, so it can't be used again after
		// that.
		if (webView != null) {
			webView.clearView();
			webView.destroy();
		}

		super.onDetachedFromWindow();
	}
}
