// Stand-in for the share SDK's ShareAction (not served by any registry here): share() sends the
// text and the media with ACTION_SEND to the platform's app.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Setters store the text, platform, listener and either a web page or an image, returning this for
 * chaining. share() signals start and builds the send intent. It reports an error if the image
 * file can't be written or no app resolves the intent; otherwise it starts the intent and reports
 * the result.
 */
public class ShareAction {
    private final Activity mActivity;
    private String mText;
    private UMWeb mWeb;
    private UMImage mImage;
    private UMShareListener mListener;
    private SHARE_MEDIA mPlatform;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mWeb = web;
        mImage = null;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        mImage = image;
        mWeb = null;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public void share() {
        mListener.onStart(mPlatform);
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(mPlatform.getPackageName());
        String text = mText;
        if (mWeb != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, mWeb.mTitle);
            text = text + "\n" + mWeb.mDescription + "\n" + mWeb.mUrl;
        } else if (mImage != null) {
            intent.setType("image/" + (mImage.compressFormat == Bitmap.CompressFormat.PNG ? "png" : "jpeg"));
            try {
                intent.putExtra(Intent.EXTRA_STREAM, mImage.mUri != null ? mImage.mUri : save(mImage));
            } catch (IOException e) {
                mListener.onError(mPlatform, e);
                return;
            }
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
            mListener.onError(mPlatform, new ActivityNotFoundException("no app for " + mPlatform));
            return;
        }
        mActivity.startActivity(intent);
        mListener.onResult(mPlatform);
    }

    // QUALITY lowers the quality; SCALE keeps it, as no size limit applies here
    private Uri save(UMImage image) throws IOException {
        boolean png = image.compressFormat == Bitmap.CompressFormat.PNG;
        File file = new File(mActivity.getCacheDir(), "share_image." + (png ? "png" : "jpg"));
        FileOutputStream out = new FileOutputStream(file);
        try {
            image.mBitmap.compress(image.compressFormat, image.compressStyle == UMImage.CompressStyle.QUALITY ? 60 : 100, out);
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }
}
