/*
 * Static wrapper around one private SharedPreferences file. init stores the file in a static
 * field, and every getter and setter reads that field, so any call made before init throws a
 * NullPointerException.
 */
package com.baidu.hao123.haoyouliao.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类，init须在启动时调用一次
 */
public class PreferenceUtils {
    public static final String TAG = "cccccyyyyy";
    private static final String PREFERENCE_NAME = "haoyouliao_preference";

    private static SharedPreferences mPreferences;

    public static void init(Context context) {
        // The application context is taken even if an activity is passed in, so the static field
        // does not keep that activity alive.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk asynchronously, but reads right afterwards already see the new
        // value.
        mPreferences.edit().putString(key, value).apply();
    }
}
