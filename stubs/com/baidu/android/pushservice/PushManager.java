// Stand-in for the push SDK's PushManager: the SDK and its server can't be had here.
// Each call is only logged, so a run can see it.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final String TAG = "PushManager";

    public static void startWork(Context context, int loginType, String apiKey) {
        Log.i(TAG, "startWork " + loginType + " " + apiKey);
    }

    public static void stopWork(Context context) {
        Log.i(TAG, "stopWork");
    }

    public static void resumeWork(Context context) {
        Log.i(TAG, "resumeWork");
    }
}
