// Stand-in for the share SDK's platforms (not served by any registry here); each names the app
// package a share to it is aimed at, or null for any app.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    WEIXIN_FAVORITE("com.tencent.mm"),
    QQ("com.tencent.mobileqq"),
    QZONE("com.qzone"),
    MORE(null),
    SMS(null),
    EMAIL(null),
    FLICKR(null),
    FOURSQUARE(null),
    TUMBLR(null),
    POCKET(null),
    PINTEREST(null),
    INSTAGRAM(null),
    GOOGLEPLUS(null),
    YNOTE(null),
    EVERNOTE(null);

    private final String mPackageName;

    SHARE_MEDIA(String packageName) {
        mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
