/*
 * Startup screen that puts a title bar above a HaoWebview and loads the root URL into it.
 * Preferences and push are set up before any view work. The bar's back button walks the webview's
 * history and closes the activity when there is none. The page-finished event copies the page
 * title into the bar. onActivityResult hands every result on to the webview, which is how its file
 * chooser callbacks get their answer.
 */
package com.baidu.hao123.haoyouliao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.hao123.haoyouliao.component.TitleBar;
import com.baidu.hao123.haoyouliao.component.haowebview.HaoWebview;
import com.baidu.hao123.haoyouliao.utils.PreferenceUtils;
import com.baidu.hao123.haoyouliao.utils.PushUtils;

/**
 * 启动页：标题栏和H5页面
 */
public class MainActivity extends Activity {
    private static final String TAG = "cccccyyyyy";

    private TitleBar mTitleBar;
    private HaoWebview mHaoWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // PushUtils stores its on/off state through PreferenceUtils, so preferences must be
        // initialised before PushUtils.init or later preference reads fail.
        PreferenceUtils.init(getApplicationContext());
        PushUtils.init(this);

        mTitleBar = findViewById(R.id.title_bar);
        mHaoWebview = findViewById(R.id.webview);

        mTitleBar.setClickListener(new TitleBar.OnClickListener() {
            @Override
            public void onBackBtnClick() {
                // Back goes to the previous page while there is history; only with none left does
                // it finish the activity.
                if (mHaoWebview.canGoBack()) {
                    mHaoWebview.goBack();
                } else {
                    finish();
                }
            }
        });
        mHaoWebview.setOnWebviewListener(new HaoWebview.OnWebviewListener() {
            @Override
            public void onPageStarted() {
            }

            @Override
            public void onPageFinished() {
                // Runs after every finished load, so the bar always shows the title of the page
                // just loaded.
                mTitleBar.setTitleText(mHaoWebview.getTitle());
            }
        });

        // The same URL is kept as the webview's root path and loaded as the first page.
        String root = getString(R.string.root_url);
        mHaoWebview.init(this);
        mHaoWebview.setRootPath(root);
        mHaoWebview.loadUrl(root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mHaoWebview.onActivityResult(requestCode, resultCode, data);
    }
}
