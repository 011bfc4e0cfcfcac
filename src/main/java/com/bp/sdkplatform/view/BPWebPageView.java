/*
 * Shows a title bar with a back button above a WebView, and loads one server page once, at
 * construction. The page address from pageUrl carries the uid and token held when it is called. A
 * cached view therefore keeps the address of the user who was current when the view was created.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;

/**
 * 平台的网页界面：标题栏（返回、标题）下用 WebView 打开平台服务器的页面。
 * 没有原生界面的平台功能（个人资料、附近的人、论坛、消息、代金券、活动）用它显示。
 */
public class BPWebPageView extends RelativeLayout {

    /**
     * Subclasses can reach the WebView to change settings or loading after the constructor has
     * run.
     */
    protected WebView mWebView;

    public BPWebPageView(Context context, String title, String url, View.OnClickListener backListener) {
        super(context);
        LayoutInflater.from(context).inflate(MResource.findLayout(context, "bp_view_web_page"), this);
        ((TextView) findViewById(MResource.findViewId(context, "tv_title"))).setText(title);
        findViewById(MResource.findViewId(context, "iv_left_btn")).setOnClickListener(backListener);
        mWebView = (WebView) findViewById(MResource.findViewId(context, "bp_web_page_webview"));
        // Scripts stay enabled because the server pages are loaded as they are.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 页面中的链接仍在本界面打开
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);
    }

    /**
     * 平台页面的地址：BP_PATH_APP 加 action、operation 和当前用户的 uid、token
     */
    public static String pageUrl(String action, String operation) {
        String uid = BPUserInfo.getInstance().getUid();
        String token = BPUserInfo.getInstance().getToken();
        // Example: action "user", operation "voucherList", uid "42" and a null token give
        // BP_PATH_APP + "action=user&operation=voucherList&uid=42&token=". A missing uid or token
        // becomes empty, never the text "null".
        return BPConstant.BP_PATH_APP + "action=" + action + "&operation=" + operation
                + "&uid=" + (uid == null ? "" : uid) + "&token=" + (token == null ? "" : token);
    }
}
