/*
 * Drives social sharing through a single UMeng ShareAction for one Activity: callers attach web or
 * image media, then open either the bottom menu or one platform by id. Menu buttons route back
 * into openShare with the chosen platform id. UMeng callbacks become Handler messages: a start
 * shows a short wait toast, and any finish (success, error or cancel) dismisses the menu. The
 * ShareAction lives as long as this object, so media from an earlier config call is still attached
 * when a later share runs without new media.
 */
package com.baidu.hao123.haoyouliao.utils.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.baidu.hao123.haoyouliao.R;
import com.baidu.hao123.haoyouliao.utils.DebugUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享工具类
 */
public class ShareUtils {
    private final static String TAG = "cccccyyyyy";

    private Context mContext;
    private Activity mActivity;

    private ShareAction mShareAction;
    private UMShareListener mShareListener;

    /**
     * Public so callers can reach the menu directly; closeShare dismisses it after every finished
     * share.
     */
    public ShareMenuPopupWindow mShareMenuPopupWindow;
    private PopupWindow mWaitPopupView;

    /**
     * Bound to the constructing thread's Looper, so ShareUtils must be built on a thread with a
     * Looper, normally the main thread; the UMeng callbacks are posted through it.
     */
    private Handler mHandler;
    /**
     * Message codes for mHandler: the start of a share, and the end of a share whatever its
     * outcome.
     */
    private static final int SHARE_START = 1;
    private static final int SHARE_FINISH = 2;

    /**
     * Ids accepted by openShare(int): SHARE_PANEL opens the menu, and each of the others picks one
     * platform.
     */
    public static final int SHARE_PANEL = 10000;
    public static final int SHARE_TYPE_WX = 10010;
    public static final int SHARE_TYPE_WX_TIMELINE = 10011;
    public static final int SHARE_TYPE_WX_FAVORITE = 10012;
    public static final int SHARE_TYPE_QQ = 10020;
    public static final int SHARE_TYPE_QZONE = 10021;

    public ShareUtils(Context context) {
        this.mContext = context;
        // The context must be an Activity; any other type fails this cast in the constructor.
        this.mActivity = (Activity) context;

        // popupwindow
        sharePopupWindowInit();
        // initwaitingview
        initWaitingView();

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == SHARE_START) {
                    // Runs on the Handler's thread, so toasts and popup calls triggered by UMeng
                    // callbacks happen there.
                    showPopupWindow(mActivity.getWindow().getDecorView());
                } else if (msg.what == SHARE_FINISH) {
                    dismissWaitPopup();
                    // Dismisses the share menu after any result, error or cancel.
                    closeShare();
                }
            }
        };

        mShareListener = new CustomShareListener(context, mActivity, new CustomShareListener.ShareListener() {
            @Override
            public void onTouchShare() {
                Message message = Message.obtain();
                message.what = SHARE_START;
                mHandler.sendMessage(message);
            }

            @Override
            public void onShareFinish() {
                Message message = Message.obtain();
                message.what = SHARE_FINISH;
                mHandler.sendMessage(message);
            }
        });

        // One ShareAction is reused by every share; the fixed text goes with whatever media the
        // config methods attach.
        mShareAction = new ShareAction(mActivity)
                .withText("hao有料是一款优质资讯推荐客户端")
                .setCallback(mShareListener);
    }

    private void sharePopupWindowInit() {
        mShareMenuPopupWindow = new ShareMenuPopupWindow(mContext);
        mShareMenuPopupWindow.setOnBtnClickListener(new ShareMenuPopupWindow.OnBtnClickListener() {
            @Override
            public void onSocialShareBtnClick(int sharePlatform) {
                openShare(sharePlatform);
            }
        });
    }


    public void setShareConfig(String title, String desc, String imgUrl, String shareLink) {
        // All four fields must be non-null; if any is empty nothing changes, and media from an
        // earlier call stays on the ShareAction.
        if (!title.equals("") && !desc.equals("") && !imgUrl.equals("") && !shareLink.equals("")) {
            UMImage image = new UMImage(mContext, imgUrl);
            UMWeb web = new UMWeb(shareLink);
            web.setTitle(title);
            web.setThumb(image);
            web.setDescription(desc);

            mShareAction.withMedia(web);
        }
    }

    public void configImgUrlShare(String imgUrl) {
        configImgUrlShare(imgUrl, 0);
    }

    /**
     * size picks compression: 0 or any unknown value scales, 1 lowers quality, and 2 sets PNG
     * format and leaves compressStyle unchanged; size 7, for example, takes the default branch and
     * scales.
     */
    public void configImgUrlShare(String imgUrl, int size) {
        UMImage image = new UMImage(mContext, imgUrl);
        // The thumb is a second UMImage built from the same URL, not the same object.
        UMImage thumb =  new UMImage(mContext, imgUrl);
        image.setThumb(thumb);

        switch (size) {
            case 0:
                image.compressStyle = UMImage.CompressStyle.SCALE;
                break;
            case 1:
                image.compressStyle = UMImage.CompressStyle.QUALITY;
                break;
            case 2:
                image.compressFormat = Bitmap.CompressFormat.PNG;
                break;
            default:
                image.compressStyle = UMImage.CompressStyle.SCALE;
                break;
        }
        mShareAction.withMedia(image);
    }

    /**
     * Same size rules as configImgUrlShare, with the image taken from a drawable resource id.
     */
    public void configDrawableShare(int imgResourceID, int size) {
        UMImage image = new UMImage(mContext, imgResourceID);
        UMImage thumb =  new UMImage(mContext, imgResourceID);
        image.setThumb(thumb);
        switch (size) {
            case 0:
                image.compressStyle = UMImage.CompressStyle.SCALE;
                break;
            case 1:
                image.compressStyle = UMImage.CompressStyle.QUALITY;
                break;
            case 2:
                image.compressFormat = Bitmap.CompressFormat.PNG;
                break;
            default:
                image.compressStyle = UMImage.CompressStyle.SCALE;
                break;
        }

        mShareAction.withMedia(image);
    }

    /**
     * Same size rules, with the image built from an in-memory Bitmap.
     */
    public void configBitmapShare(Bitmap bitmap, int size) {
        UMImage image = new UMImage(mContext, bitmap);
        UMImage thumb =  new UMImage(mContext, bitmap);
        image.setThumb(thumb);
        switch (size) {
            case 0:
                image.compressStyle = UMImage.CompressStyle.SCALE;
                break;
            case 1:
                image.compressStyle = UMImage.CompressStyle.QUALITY;
                break;
            case 2:
                image.compressFormat = Bitmap.CompressFormat.PNG;
                break;
            default:
                image.compressStyle = UMImage.CompressStyle.SCALE;
                break;
        }

        mShareAction.withMedia(image);
    }

    /**
     * Expects a JSON object with title, desc, imgUrl and link; a null or empty string does
     * nothing.
     */
    public void openShare(String shareData, int socialId) {
        if (shareData == null || shareData.isEmpty()) return;
        try {
            JSONObject shareJsonobj = new JSONObject(shareData);
            // optString gives an empty string for a missing key, so a missing field makes
            // setShareConfig skip the web media while the share still opens.
            String title = shareJsonobj.optString("title");
            String desc = shareJsonobj.optString("desc");
            String imgUrl = shareJsonobj.optString("imgUrl");
            String link = shareJsonobj.optString("link");

            setShareConfig(title, desc, imgUrl, link);

            openShare(socialId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unknown ids are ignored; 10000 shows the menu, and 10011 shares to
     * SHARE_MEDIA.WEIXIN_CIRCLE.
     */
    public void openShare(int socialId) {
        switch (socialId) {
            case SHARE_PANEL:
                // Anchored to the Activity's decor view, so the window must already be attached.
                mShareMenuPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;

            case SHARE_TYPE_WX:
                mShareAction.setPlatform(SHARE_MEDIA.WEIXIN).share();
                break;
            case SHARE_TYPE_WX_TIMELINE:
                mShareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();
                break;
            case SHARE_TYPE_WX_FAVORITE:
                mShareAction.setPlatform(SHARE_MEDIA.WEIXIN_FAVORITE).share();
                break;
            case SHARE_TYPE_QQ:
                mShareAction.setPlatform(SHARE_MEDIA.QQ).share();
                break;
            case SHARE_TYPE_QZONE:
                mShareAction.setPlatform(SHARE_MEDIA.QZONE).share();
                break;
            default:
                break;
        }
    }

    /**
     * Reached after every finished share through the SHARE_FINISH message.
     */
    public void closeShare() {
        if (mShareMenuPopupWindow != null) {
            mShareMenuPopupWindow.dismiss();
        }
    }

    private void initWaitingView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View share_wait_view = inflater.inflate(R.layout.view_share_watting, null);
        mWaitPopupView = new PopupWindow(share_wait_view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Does not use v; the wait indication is a short toast.
     */
    private void showPopupWindow(View v) {
        Toast.makeText(mContext, "请稍后...", Toast.LENGTH_SHORT).show();
    }

    public void dismissWaitPopup() {
    }

    /**
     * Adapts UMeng's callbacks: each outcome is forwarded to the outer listener first, then a
     * toast is shown. The Activity is held by WeakReference, so a pending share callback does not
     * keep it reachable.
     */
    private static class CustomShareListener implements UMShareListener {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            if (outerListener != null) {
                outerListener.onTouchShare();
            }
        }

        private interface ShareListener {
            void onTouchShare();
            void onShareFinish();
        }

        private WeakReference<Activity> theActivity;
        private Context mContext;
        private String mActivityName;
        private ShareListener outerListener;

        /**
         * Without an outer listener the callbacks only show toasts; ShareUtils uses the
         * three-argument constructor.
         */
        private CustomShareListener(Context context, Activity activity) {
            theActivity = new WeakReference<Activity>(activity);
            this.mContext = context;
            this.mActivityName = activity.getLocalClassName();
            this.outerListener = null;
        }
        private CustomShareListener(Context context, Activity activity, ShareListener shareListener) {
            theActivity = new WeakReference<Activity>(activity);
            this.mContext = context;
            this.mActivityName = activity.getLocalClassName();
            this.outerListener = shareListener;
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (outerListener != null) {
                outerListener.onShareFinish();
            }

            // Compares the enum name, which matches SHARE_MEDIA.WEIXIN_FAVORITE; a favorite gets
            // its own message instead of the success toast.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(theActivity.get(), "收藏成功啦 ~", Toast.LENGTH_SHORT).show();
            } else {
                // No success toast for the listed platforms; any other platform, such as QQ or
                // WEIXIN, gets one.
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE
                        && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET
                        && platform != SHARE_MEDIA.PINTEREST
                        && platform != SHARE_MEDIA.INSTAGRAM
                        && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE) {
                    Toast.makeText(theActivity.get(), "分享成功啦 ~", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (outerListener != null) {
                outerListener.onShareFinish();
            }

            // The same platform list as in onResult suppresses the failure toast and the debug
            // log.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST
                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                Toast.makeText(theActivity.get(), "分享失败", Toast.LENGTH_SHORT).show();
                if (t != null) {
                    // DebugUtils.d only logs when isDebug returns true.
                    DebugUtils.d(TAG, "throw:" + t.getMessage());
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (outerListener != null) {
                outerListener.onShareFinish();
            }

            // Unlike success and error, cancel shows its toast for every platform.
            Toast.makeText(theActivity.get(), "分享取消", Toast.LENGTH_SHORT).show();
        }
    }
}
