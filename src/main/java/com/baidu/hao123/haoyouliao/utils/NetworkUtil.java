/*
 * Reports whether an active network exists and is connected; the webview client calls it to decide
 * whether to close the offline overlay and toast when a page finishes.
 */
package com.baidu.hao123.haoyouliao.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetworkUtil {
    public static final String TAG = "cccccyyyyy";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null NetworkInfo means no active network, which counts as unavailable.
        return info != null && info.isConnected();
    }
}
