package com.baidu.hao123.haoyouliao.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.baidu.hao123.haoyouliao.MainActivity;
import com.baidu.hao123.haoyouliao.R;
import com.baidu.hao123.haoyouliao.component.haowebview.HaoWebview;
import com.baidu.hao123.haoyouliao.utils.share.ShareUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {
    /**
     * The quotes are backslash-escaped, so the text can sit inside the JSON string in callPage;
     * the handler receives an object with title T, desc D, an imgUrl and a link.
     */
    private static final String DATA = "{\\\"title\\\":\\\"T\\\",\\\"desc\\\":\\\"D\\\",\\\"imgUrl\\\":\\\"http://localhost/i.png\\\",\\\"link\\\":\\\"http://localhost/a\\\"}";

    private MainActivity mActivity;
    private HaoWebview mWebview;
    private ShareUtils mShareUtils;
    private ShadowActivity mShadowActivity;

    @Before
    public void setUp() throws Exception {
        mActivity = Robolectric.setupActivity(MainActivity.class);
        mWebview = mActivity.findViewById(R.id.webview);
        mShareUtils = mWebview.mShareUtils;
        mShadowActivity = shadowOf(mActivity);
        installApp("com.tencent.mm");
    }

    private void installApp(String packageName) throws Exception {
        // The component is the package name plus ".Share"; CATEGORY_DEFAULT is added because
        // implicit intents given to startActivity only match filters that carry it.
        ComponentName app = new ComponentName(packageName, packageName + ".Share");
        shadowOf(mActivity.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "*/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(mActivity.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    private void callPage(String handler, String data) {
        shadowOf(mWebview).getWebViewClient().shouldOverrideUrlLoading(mWebview,
                "cyb://{\"handlerName\":\"" + handler + "\",\"data\":\"" + data + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuSharesToChosenPlatformAndClosesWithToasts() throws Exception {
        callPage("openShare", DATA);
        // openShare only shows the menu; nothing is sent until a platform button is pressed.
        assertTrue(mShareUtils.mShareMenuPopupWindow.isShowing());
        assertNull(mShadowActivity.getNextStartedActivity());

        mShareUtils.mShareMenuPopupWindow.getContentView().findViewById(R.id.btn_share_wx_timeline).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = mShadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("T", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text ends with the desc and the link, each on its own line after whatever comes
        // before.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nD\nhttp://localhost/a"));
        assertFalse(mShareUtils.mShareMenuPopupWindow.isShowing());
        assertTrue(ShadowToast.showedToast("请稍后..."));
        assertTrue(ShadowToast.showedToast("分享成功啦 ~"));

        callPage("openShare", DATA);
        // No fake app answers for this button, so nothing starts, a failure toast is shown and the
        // menu still closes.
        mShareUtils.mShareMenuPopupWindow.getContentView().findViewById(R.id.btn_share_qq).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mShadowActivity.getNextStartedActivity());
        assertTrue(ShadowToast.showedToast("分享失败"));
        assertFalse(mShareUtils.mShareMenuPopupWindow.isShowing());

        callPage("openShare", DATA);
        mShareUtils.mShareMenuPopupWindow.getContentView().findViewById(R.id.btn_cancel).performClick();
        assertFalse(mShareUtils.mShareMenuPopupWindow.isShowing());

        // The listener is private, so it is taken by reflection to call onCancel directly; a
        // cancel shows its toast and closes the menu.
        Field listener = ShareUtils.class.getDeclaredField("mShareListener");
        listener.setAccessible(true);
        callPage("openShare", DATA);
        ((UMShareListener) listener.get(mShareUtils)).onCancel(SHARE_MEDIA.QQ);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("分享取消"));
        assertFalse(mShareUtils.mShareMenuPopupWindow.isShowing());
    }

    @Test
    public void directShareGoesToPlatformAndBadDataDoesNothing() throws Exception {
        installApp("com.qzone");
        callPage("shareToQzone", DATA);
        Intent sent = mShadowActivity.getNextStartedActivity();
        assertEquals("com.qzone", sent.getPackage());
        assertEquals("T", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse(mShareUtils.mShareMenuPopupWindow.isShowing());

        // Empty and malformed data start nothing; valid data then shares straight to the installed
        // package without showing the menu.
        callPage("shareToWxFavorite", "");
        callPage("shareToWxFavorite", "{oops");
        assertNull(mShadowActivity.getNextStartedActivity());
        callPage("shareToWxFavorite", DATA);
        assertEquals("com.tencent.mm", mShadowActivity.getNextStartedActivity().getPackage());
        assertTrue(ShadowToast.showedToast("收藏成功啦 ~"));
    }

    @Test
    public void configuredImageIsWhatTheNextShareCarries() {
        // Each config call decides what the next openShare carries. An image URL is sent as
        // image/png with that URL as the stream. A bitmap is written to a non-empty file and sent
        // as image/jpeg. A drawable resource id becomes an android.resource URI.
        mShareUtils.configImgUrlShare("http://localhost/p.png", 2);
        mShareUtils.openShare(ShareUtils.SHARE_TYPE_WX);
        Intent sent = mShadowActivity.getNextStartedActivity();
        assertEquals("image/png", sent.getType());
        assertEquals(Uri.parse("http://localhost/p.png"), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        mShareUtils.configBitmapShare(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 1);
        mShareUtils.openShare(ShareUtils.SHARE_TYPE_WX);
        sent = mShadowActivity.getNextStartedActivity();
        assertEquals("image/jpeg", sent.getType());
        Uri file = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(file.getPath()).length() > 0);

        mShareUtils.configDrawableShare(R.layout.view_share_watting, 0);
        mShareUtils.openShare(ShareUtils.SHARE_TYPE_WX);
        sent = mShadowActivity.getNextStartedActivity();
        assertEquals("android.resource://com.baidu.hao123.haoyouliao/" + R.layout.view_share_watting,
                String.valueOf(sent.getParcelableExtra(Intent.EXTRA_STREAM)));
    }
}
