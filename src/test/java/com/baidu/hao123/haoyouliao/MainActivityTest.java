/*
 * Robolectric tests of the start screen after a full activity setup. They check the webview's
 * settings, clients and handler registry, the first load and the push start. They also cover the
 * back button and title, the file chooser round trip through onActivityResult, and the manifest
 * permission. The file chooser test first installs a fake WebView provider, because
 * FileChooserParams.parseResult is handed to the provider and Robolectric has none.
 */
package com.baidu.hao123.haoyouliao;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;
import android.widget.TextView;

import com.baidu.hao123.haoyouliao.component.TitleBar;
import com.baidu.hao123.haoyouliao.component.haowebview.HaoWebview;
import com.baidu.hao123.haoyouliao.component.haowebview.HaoWebviewClient;
import com.baidu.hao123.haoyouliao.component.haowebview.HaoWebviewWebChromeClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity mActivity;
    private HaoWebview mWebview;
    private TitleBar mTitleBar;

    @Before
    public void setUp() {
        mActivity = Robolectric.setupActivity(MainActivity.class);
        mWebview = mActivity.findViewById(R.id.webview);
        mTitleBar = mActivity.findViewById(R.id.title_bar);
    }

    @Test
    public void startShowsTitleBarOverInitialisedWebviewLoadingRoot() throws Exception {
        // Index 0 means the title bar is the first child of its parent layout.
        assertEquals(0, ((android.view.ViewGroup) mTitleBar.getParent()).indexOfChild(mTitleBar));
        WebSettings settings = mWebview.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getUserAgentString().endsWith("; HAOPassion/1.0.0"));
        ShadowWebView shadow = shadowOf(mWebview);
        assertTrue(shadow.getWebViewClient() instanceof HaoWebviewClient);
        assertTrue(shadow.getWebChromeClient() instanceof HaoWebviewWebChromeClient);
        // The handler map is private, so it is read by reflection; its key set must equal exactly
        // these six names, so adding or renaming a native handler breaks this test.
        Field handlers = HaoWebview.class.getDeclaredField("mNativeHandlerMap");
        handlers.setAccessible(true);
        assertEquals(new HashSet<>(Arrays.asList("openShare", "shareToWxFriend", "shareToWxTimeline",
                "shareToWxFavorite", "shareToQqFriend", "shareToQzone")), ((Map<?, ?>) handlers.get(mWebview)).keySet());
        assertEquals(mActivity.getString(R.string.root_url), shadow.getLastLoadedUrl());
        assertEquals(mActivity.getString(R.string.root_url), mWebview.getRootPath());
        // In the test environment push start leaves a log under the tag PushManager, and its first
        // entry is the startWork call from onCreate.
        assertTrue(ShadowLog.getLogsForTag("PushManager").get(0).msg.startsWith("startWork"));
    }

    @Test
    public void titleBarBackGoesBackThenClosesAndShowsPageTitle() {
        // Calling the client's onPageFinished directly fires the listener MainActivity registered,
        // which copies the page title into the title TextView.
        shadowOf(mWebview).getWebViewClient().onPageFinished(mWebview, mWebview.getUrl());
        TextView title = mActivity.findViewById(R.id.title);
        assertEquals(mWebview.getTitle(), title.getText().toString());

        // With history the first click goes back once and leaves the activity open; with none the
        // second click finishes it.
        shadowOf(mWebview).setCanGoBack(true);
        mActivity.findViewById(R.id.back_btn).performClick();
        assertEquals(1, shadowOf(mWebview).getGoBackInvocations());
        assertFalse(mActivity.isFinishing());

        shadowOf(mWebview).setCanGoBack(false);
        mActivity.findViewById(R.id.back_btn).performClick();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void chosenFilesReachThePageOnceAndCancelGivesNull() throws Exception {
        // Must run before any result is received, since parseResult consults the provider when the
        // activity result arrives.
        installWebViewStatics();
        final List<Uri[]> chosen = new ArrayList<>();
        WebChromeClient chrome = shadowOf(mWebview).getWebChromeClient();
        chrome.onShowFileChooser(mWebview, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen.add(value);
            }
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        });
        ShadowActivity shadowActivity = shadowOf(mActivity);
        Intent request = shadowActivity.getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://files/1");
        // The same result is delivered twice; a single entry in the list shows the callback is
        // dropped after its first answer.
        shadowActivity.receiveResult(request, Activity.RESULT_OK, new Intent().setData(file));
        shadowActivity.receiveResult(request, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(1, chosen.size());
        assertArrayEquals(new Uri[]{file}, chosen.get(0));

        final List<Uri> old = new ArrayList<>();
        ((HaoWebviewWebChromeClient) chrome).openFileChooser(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri value) {
                old.add(value);
            }
        }, "*/*", "");
        shadowActivity.receiveResult(shadowActivity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, old.size());
        assertNull(old.get(0));
    }

    // The WebView engine's part of FileChooserParams.parseResult: Robolectric has no WebView provider
    private static void installWebViewStatics() throws Exception {
        InvocationHandler engine = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("getStatics")) {
                    return Proxy.newProxyInstance(getClass().getClassLoader(),
                            new Class<?>[]{WebViewFactoryProvider.Statics.class}, this);
                }
                Intent data = (Intent) args[1];
                return (Integer) args[0] == Activity.RESULT_OK && data != null ? new Uri[]{data.getData()} : null;
            }
        };
        // Setting the private static provider field makes WebViewFactory hand out the proxy
        // instead of looking for a real provider.
        Field provider = WebViewFactory.class.getDeclaredField("sProviderInstance");
        provider.setAccessible(true);
        provider.set(null, Proxy.newProxyInstance(MainActivityTest.class.getClassLoader(),
                new Class<?>[]{WebViewFactoryProvider.class}, engine));
    }

    @Test
    public void manifestDeclaresThePermissionNamedInManifestJava() throws Exception {
        // getPermissionInfo throws if the manifest declares no permission with the name from the
        // generated Manifest class.
        PermissionInfo info = mActivity.getPackageManager().getPermissionInfo(Manifest.permission.haoyouliao, 0);
        assertEquals(Manifest.permission.haoyouliao, info.name);
    }
}
