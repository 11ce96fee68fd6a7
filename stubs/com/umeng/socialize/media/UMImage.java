// Stand-in for the share SDK's image (not served by any registry here): a URL, a drawable or a
// bitmap, with how it is to be compressed.
package com.umeng.socialize.media;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class UMImage {
    public enum CompressStyle {
        SCALE, QUALITY
    }

    public CompressStyle compressStyle = CompressStyle.SCALE;
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    public final Uri mUri;
    public final Bitmap mBitmap;

    public UMImage(Context context, String url) {
        mUri = Uri.parse(url);
        mBitmap = null;
    }

    public UMImage(Context context, int resId) {
        mUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
        mBitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        mUri = null;
        mBitmap = bitmap;
    }

    // a share intent carries no thumb
    public void setThumb(UMImage thumb) {
    }
}
