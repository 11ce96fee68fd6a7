// Stand-in for the share SDK's web page (not served by any registry here).
package com.umeng.socialize.media;

public class UMWeb {
    public final String mUrl;
    public String mTitle;
    public String mDescription;

    public UMWeb(String url) {
        mUrl = url;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    // a share intent carries no thumb
    public void setThumb(UMImage thumb) {
    }

    public void setDescription(String description) {
        mDescription = description;
    }
}
