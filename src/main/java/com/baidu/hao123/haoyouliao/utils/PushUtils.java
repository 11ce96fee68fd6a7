/*
 * Starts Baidu push at app start and applies an on/off switch stored in preferences as the string
 * 1 or 0. A missing value counts as on. switchPushState updates the stored value and resumes or
 * stops push to match.
 */
package com.baidu.hao123.haoyouliao.utils;

import android.content.Context;

import com.baidu.android.pushservice.PushManager;

/**
 * 百度推送工具类
 */
public class PushUtils {
    /**
     * 设置是否开启推送的key值
     */
    public static final String KEY_PUSH_STATE = "baidu_push_state";

    public static void init(Context context) {
        // 百度推送
        PushManager.startWork(context, 0,
                "YOUR_BAIDU_PUSH_API_KEY");

        // 推送开关默认开启，设置值为0时候关闭
        if (PreferenceUtils.getString(KEY_PUSH_STATE) != null) {
            // Push is started first and stopped here, so a stored 0 overrides the startWork call
            // above.
            if (PreferenceUtils.getString(KEY_PUSH_STATE).equals("0")) {
                PushManager.stopWork(context);
            }
        }
    }

    public static void switchPushState(Context context, boolean switchState) {

        if (switchState) {
            // 设置开关状态为开
            PreferenceUtils.putString(PushUtils.KEY_PUSH_STATE, "1");
            // 重新开始接收推送
            PushManager.resumeWork(context);
        } else {
            // 禁用推送开关
            PreferenceUtils.putString(PushUtils.KEY_PUSH_STATE, "0");
            // 停止接收推送
            PushManager.stopWork(context);
        }
    }

}
