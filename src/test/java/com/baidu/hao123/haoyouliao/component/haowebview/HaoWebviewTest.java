/*
 * Robolectric tests of the JS bridge and page handling. They call the HaoWebviewClient callbacks
 * directly and read the shadow's last loaded URL to see what was sent to the page. setUp registers
 * an "echo" native handler that records its data and replies with the data plus " it's", so every
 * reply also exercises quote escaping. Most tests first set the startup queue to null so messages
 * are sent at once instead of waiting for a page finish.
 */
package com.baidu.hao123.haoyouliao.component.haowebview;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.hao123.haoyouliao.MainActivity;
import com.baidu.hao123.haoyouliao.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HaoWebviewTest {
    private MainActivity mActivity;
    private HaoWebview mWebview;
    private ShadowWebView mShadow;
    private WebViewClient mClient;
    private final List<String> mCalls = new ArrayList<>();

    @Before
    public void setUp() {
        mActivity = Robolectric.setupActivity(MainActivity.class);
        mWebview = mActivity.findViewById(R.id.webview);
        mShadow = shadowOf(mWebview);
        mClient = mShadow.getWebViewClient();
        mWebview.registerNativeHandler("echo", new HaoWebview.BridgeHandler() {
            @Override
            public void handler(String data, HaoWebview.CallBackFunction function) {
                mCalls.add(data);
                function.onCallBack(data + " it's");
            }
        });
    }

    /**
     * Removes the sendMessageToJs prefix and the last three characters that close the call, then
     * unescapes \' and \" to recover the JSON sent. For example, a URL carrying it\'s gives back
     * it's inside the parsed object.
     */
    private String sent() throws Exception {
        String url = mShadow.getLastLoadedUrl();
        String prefix = "javascript:JsBridge.sendMessageToJs('";
        assertTrue(url, url.startsWith(prefix));
        String js = url.substring(prefix.length(), url.length() - 3);
        return js.replace("\\'", "'").replace("\\\"", "\"");
    }

    @Test
    public void pageCallsNamedHandlerAndGetsEscapedReply() throws Exception {
        mWebview.setStartupMessages(null);
        // The bridge message carries handlerName, data and jsCallbackId; echo gets "hi" and
        // replies "hi it's" to cb_1, and the loaded URL holds it\'s because the single quote is
        // escaped inside the JavaScript string.
        assertTrue(mClient.shouldOverrideUrlLoading(mWebview, "cyb://{\"handlerName\":\"echo\",\"data\":\"hi\",\"jsCallbackId\":\"cb_1\"}"));
        assertEquals("[hi]", mCalls.toString());
        assertTrue(mShadow.getLastLoadedUrl().contains("it\\'s"));
        JSONObject reply = new JSONObject(sent());
        assertEquals("cb_1", reply.getString("jsCallbackId"));
        assertEquals("hi it's", reply.getString("data"));
    }

    @Test
    public void unknownHandlersMalformedJsonAndOtherUrlsAreIgnored() {
        mWebview.setStartupMessages(null);
        String before = mShadow.getLastLoadedUrl();
        // An unknown handler, malformed JSON and a non-bridge URL all do nothing. A known handler
        // without a jsCallbackId runs but sends no reply, so the last loaded URL stays unchanged.
        mWebview.handleSchemeData("cyb://{\"handlerName\":\"nobody\",\"jsCallbackId\":\"cb_1\"}");
        mWebview.handleSchemeData("cyb://{not json");
        mWebview.handleSchemeData("https://example.com/{\"handlerName\":\"echo\"}");
        mWebview.handleSchemeData("cyb://{\"handlerName\":\"echo\",\"data\":\"quiet\"}");
        assertEquals("[quiet]", mCalls.toString());
        assertEquals(before, mShadow.getLastLoadedUrl());
    }

    @Test
    public void nativeCallsPageAndReplyReachesCallbackOnce() throws Exception {
        final List<String> replies = new ArrayList<>();
        mWebview.setStartupMessages(null);
        String before = mShadow.getLastLoadedUrl();
        // An empty handler name sends nothing to the page.
        mWebview.invokeJsHandler("", "x", null);
        assertEquals(before, mShadow.getLastLoadedUrl());

        mWebview.invokeJsHandler("getUser", "x", new HaoWebview.CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                replies.add(data);
            }
        });
        JSONObject call = new JSONObject(sent());
        assertEquals("getUser", call.getString("handlerName"));
        String id = call.getString("nativeCallbackId");
        // Outgoing calls get an id of the form JAVA_CB_1_ followed by digits; the page's reply
        // uses it as nativeCallbackId.
        assertTrue(id, id.matches("JAVA_CB_1_\\d+"));
        String reply = "cyb://{\"nativeCallbackId\":\"" + id + "\",\"data\":\"tom\"}";
        mClient.shouldOverrideUrlLoading(mWebview, reply);
        // The same reply arrives twice but reaches the callback once, so a callback is removed
        // after its first use.
        mClient.shouldOverrideUrlLoading(mWebview, reply);
        assertEquals("[tom]", replies.toString());
    }

    @Test
    public void pageLifecycleQueuesThenInjectsBridgeAndFlushes() throws Exception {
        final List<String> events = new ArrayList<>();
        mWebview.setOnWebviewListener(new HaoWebview.OnWebviewListener() {
            @Override
            public void onPageStarted() {
                events.add("started");
            }

            @Override
            public void onPageFinished() {
                events.add("finished");
            }
        });
        // onPageFinished without an earlier onPageStarted still injects the bridge script.
        mClient.onPageFinished(mWebview, "http://localhost/");
        assertTrue(mShadow.getLastLoadedUrl().contains(HaoWebviewConfig.JSBRIDGE_URL));

        mClient.onPageStarted(mWebview, "http://localhost/", null);
        // After onPageStarted the queue is an empty list, so this call is held back and the last
        // URL is still the script injection.
        mWebview.invokeJsHandler("ready", "1", null);
        assertTrue(mShadow.getLastLoadedUrl().contains(HaoWebviewConfig.JSBRIDGE_URL));
        // The toast is opened while online, so the next page finish must close it.
        mWebview.mHaoToast.openWindow("x");
        mClient.onPageFinished(mWebview, "http://localhost/");
        assertEquals("ready", new JSONObject(sent()).getString("handlerName"));
        assertNull(mWebview.getStartupMessages());
        assertFalse(mWebview.mHaoToast.isShowing());
        // The first "finished" comes from the direct onPageFinished call at the start of the test,
        // before any page start.
        assertEquals("[finished, started, finished]", events.toString());
    }

    @Test
    public void whitelistedUrlsLoadInViewOthersOpenOutside() {
        // Each of these URLs loads in the webview and starts no outside activity.
        for (String url : new String[]{"http://localhost/news/1", "https://wappass.baidu.com/login", "http://passport.qatest.baidu.com/"}) {
            assertTrue(mClient.shouldOverrideUrlLoading(mWebview, url));
            assertEquals(url, mShadow.getLastLoadedUrl());
            assertNull(shadowOf(mActivity).getNextStartedActivity());
        }
        // A URL that matches no whitelist entry starts an ACTION_VIEW activity and leaves the last
        // loaded URL unchanged.
        mClient.shouldOverrideUrlLoading(mWebview, "https://example.com/a");
        Intent outside = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse("https://example.com/a"), outside.getData());
        assertEquals("http://passport.qatest.baidu.com/", mShadow.getLastLoadedUrl());
    }

    @Test
    public void offlineShowsOverlayAndTapReloadsThenRefreshToastOnline() {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline: a page start then shows the overlay
        // and a toast with the network_error string.
        shadowOf(cm).setActiveNetworkInfo(null);
        mClient.onPageStarted(mWebview, "http://localhost/", null);
        assertTrue(mWebview.mNetworkErrorWindow.isShowing());
        assertEquals(mActivity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        mWebview.mNetworkErrorWindow.getContentView().findViewById(R.id.error_main_layout).performClick();
        // Tapping the overlay's main layout reloads the page once; a page finish while still
        // offline leaves the overlay up.
        assertEquals(1, mShadow.getReloadInvocations());
        mClient.onPageFinished(mWebview, "http://localhost/");
        assertTrue(mWebview.mNetworkErrorWindow.isShowing());

        // Back online, a page start shows the HaoToast with its refresh text, and the following
        // finish closes both windows.
        shadowOf(cm).setActiveNetworkInfo(online);
        mClient.onPageStarted(mWebview, "http://localhost/", null);
        assertTrue(mWebview.mHaoToast.isShowing());
        TextView text = mWebview.mHaoToast.getContentView().findViewById(R.id.content);
        assertEquals("刷新中，请稍后...", text.getText().toString());
        mClient.onPageFinished(mWebview, "http://localhost/");
        assertFalse(mWebview.mNetworkErrorWindow.isShowing());
        assertFalse(mWebview.mHaoToast.isShowing());
    }

    @Test
    public void haoToastShowsTextAtBottomAndNullKeepsIt() {
        mWebview.mHaoToast.openWindow("hello");
        mWebview.mHaoToast.closeWindow();
        // Opening with null after a close keeps the earlier text "hello", and the window sits at
        // the bottom.
        mWebview.mHaoToast.openWindow(null);
        assertTrue(mWebview.mHaoToast.isShowing());
        TextView text = mWebview.mHaoToast.getContentView().findViewById(R.id.content);
        assertEquals("hello", text.getText().toString());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) text.getRootView().getLayoutParams();
        assertEquals(Gravity.BOTTOM, params.gravity & Gravity.VERTICAL_GRAVITY_MASK);
    }
}
