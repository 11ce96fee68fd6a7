/*
 * Lets a page's file input open a system picker and returns the picked file to the page. Newer
 * platform levels go through onShowFileChooser and older ones through openFileChooser. Each path
 * stores the page's callback in its own field and starts an activity with its own request code.
 * The host activity must pass results to onActivityResult through HaoWebview, which matches the
 * request code, answers the stored callback once and clears it.
 */
package com.baidu.hao123.haoyouliao.component.haowebview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class HaoWebviewWebChromeClient extends WebChromeClient {
    private HaoWebview mWebView;

    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageAboveL;

    /**
     * The two request codes let onActivityResult tell which stored callback a result belongs to.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 100000;
    private static final int REQUEST_SELECT_FILE_CODE = 100001;

    private static final String TAG = "cccccyyyyy";

    public HaoWebviewWebChromeClient(HaoWebview webView){
        mWebView = webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
    }

    /**
     * android API [16,21)
     *
     * @param uploadMsg
     * @param acceptType
     * @param capture
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mUploadMessage = uploadMsg;
        openFileChooserActivity();
    }

    /**
     * android API >= 21
     *
     * @param webView
     * @param filePathCallback
     * @param fileChooserParams
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // A callback still pending from an earlier chooser is answered with null first, so it is
        // not left waiting when it is replaced.
        if (mUploadMessageAboveL != null) {
            mUploadMessageAboveL.onReceiveValue(null);
            mUploadMessageAboveL = null;
        }
        mUploadMessageAboveL = filePathCallback;
        Intent intent = fileChooserParams.createIntent();
        try {
            mWebView.mActivity.startActivityForResult(intent, REQUEST_SELECT_FILE_CODE);
        } catch (ActivityNotFoundException e) {
            mUploadMessageAboveL = null;
            // Returning false tells the WebView the chooser was not handled, so the callback is
            // not kept.
            return false;
        }
        return true;
    }

    private void openFileChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        mWebView.mActivity.startActivityForResult(Intent.createChooser(i, "请选择文件"), FILE_CHOOSER_RESULT_CODE);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == mUploadMessage)
                return;
            // A cancelled pick or a missing intent yields null, which tells the page nothing was
            // chosen.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == REQUEST_SELECT_FILE_CODE) {
            if (null == mUploadMessageAboveL)
                return;
            Uri[] results = FileChooserParams.parseResult(resultCode, intent);
            mUploadMessageAboveL.onReceiveValue(results);
            mUploadMessageAboveL = null;
        }
    }
}
