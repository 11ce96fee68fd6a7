/*
 * Routes each navigation in the HaoWebview. Bridge-scheme URLs go to the webview's message
 * handler, URLs containing a whitelist entry load in place, and any other URL is handed to an
 * outside app. When a page starts, it replaces the startup message queue with an empty list, so
 * bridge messages wait. When the page finishes, it injects the bridge script first, then sends the
 * queued messages and sets the queue to null so later messages go straight out. The network-error
 * overlay and the toast are closed only when a network is available.
 */
package com.baidu.hao123.haoyouliao.component.haowebview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.hao123.haoyouliao.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理JSBridge消息、url白名单和页面加载状态
 */
public class HaoWebviewClient extends WebViewClient {
    private static final String TAG = "cccccyyyyy";

    // 加载JSBridge的脚本
    private static final String INJECT_JSBRIDGE_FORMAT = "javascript:(function(){var s=document.createElement('script');"
            + "s.src='%s';document.body.appendChild(s);})();";

    private HaoWebview mWebView;

    public HaoWebviewClient(HaoWebview webView) {
        mWebView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(HaoWebviewConfig.SCHEME_PROTOTYPE)) {
            mWebView.handleSchemeData(url);
            return true;
        }
        // Matching is by substring, so an entry found anywhere in the URL lets it load inside the
        // webview.
        for (String white : mWebView.urlWhiteList) {
            if (url.contains(white)) {
                view.loadUrl(url);
                return true;
            }
        }
        // 白名单以外的url交给外部应用打开
        try {
            // If no app can open the URL, the stack trace is printed and true is still returned,
            // so the webview never loads it either.
            mWebView.mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // A fresh empty list makes messages sent during loading wait, because the bridge script is
        // not yet in the new page.
        mWebView.setStartupMessages(new ArrayList<BridgeMessage>());
        mWebView.netWorkViewRefresh();
        mWebView.onPageStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The script is injected before the queue is flushed so the queued messages have a bridge
        // to arrive at.
        view.loadUrl(String.format(INJECT_JSBRIDGE_FORMAT, HaoWebviewConfig.JSBRIDGE_URL));

        List<BridgeMessage> startupMessages = mWebView.getStartupMessages();
        if (startupMessages != null) {
            for (BridgeMessage message : startupMessages) {
                mWebView.sendMessage(message);
            }
            // Null marks the queue as flushed; after this, sendMessage is not held back until the
            // next page start.
            mWebView.setStartupMessages(null);
        }

        if (NetworkUtil.isNetworkAvailable(mWebView.mContext)) {
            mWebView.mNetworkErrorWindow.closeWindow();
            mWebView.mHaoToast.closeWindow();
        }
        mWebView.onPageFinished();
    }
}
