/*
 * Debug logging wrapper; isDebug always returns false, so d never writes to Logcat.
 */
package com.baidu.hao123.haoyouliao.utils;

import android.util.Log;

/**
 * 调试工具类
 */
public class DebugUtils {
    public static boolean isDebug() {
        return false;
    }

    public static void d(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, msg);
        }
    }
}
