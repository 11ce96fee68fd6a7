/*
 * Finds the app's distribution channel by scanning the installed APK for a META-INF entry whose
 * name starts with haochannel. It also reads a separate tn config string, taken once from
 * preferences or from the channel asset and then kept. Both results are cached in static fields,
 * so later calls in the same process skip the APK scan or the preference read. getTnConfig also
 * writes the first asset value into preferences, so that value is returned on later launches even
 * if the asset changes.
 */
package com.baidu.hao123.haoyouliao.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 渠道统计工具
 */
public class ChannelUtils {
    public static final String TAG = "lalalayan";
    private static final String CHANNEL_KEY = "haochannel";
    private static final String TN_PREFER = "tn_prefer";
    private static final String DEFAULT_CHANNEL = "default";

    private static String mTnOldConfig = "";
    private static String mTnConfig = "";
    /**
     * Cached channel from the APK; null until the first lookup.
     */
    private static String mChannel;

    public static String getChannel(Context c) {
        return getChannel(c, DEFAULT_CHANNEL);
    }

    public static String getChannel(Context c, String defChannel) {
        String channel = defChannel;
        if (!TextUtils.isEmpty(mChannel)) {
            channel = mChannel;
        } else {
            // An empty result leaves mChannel empty, so the default passed in is returned and the
            // next call scans the APK again.
            mChannel = getChannelFromApk(c, CHANNEL_KEY);
            if (!TextUtils.isEmpty(mChannel)) {
                channel = mChannel;
            }
        }
        return channel;
    }

    /**
     * 从apk中获取渠道号
     */
    private static String getChannelFromApk(Context context, String channelKey) {
        // 从apk包中获取
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;

        // 默认放在meta-inf/里， 所以需要再拼接一下
        String key = "META-INF/" + channelKey;
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // Takes the first entry in zip order whose full name starts with the key; a longer
                // name such as META-INF/haochannelX also matches.
                if (entryName.startsWith(key)) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String[] split;

        String channel = "";
        if (!TextUtils.isEmpty(ret)) {
            // 这里分割一下
            split = ret.split("_");
            if (split != null && split.length >= 2) {
                // Keeps everything after the first underscore: META-INF/haochannel_abc_1 splits
                // into three parts, the first has length 19, so substring(20) gives abc_1. A name
                // with nothing after the underscore splits into fewer than two parts and yields an
                // empty channel.
                channel = ret.substring(split[0].length() + 1);
            }
        } else {
            // No matching entry yields the default channel rather than an empty string, so
            // getChannel caches it and stops rescanning.
            channel = DEFAULT_CHANNEL;
        }
        return channel;
    }


    public static String getTnConfig(Context context) {
        // The null-context check only matters before a value is cached; afterwards the cached
        // value is returned without touching the context.
        if (TextUtils.isEmpty(mTnOldConfig)) {
            if (context == null) {
                return "";
            }
            Context applicationContext = context.getApplicationContext();
            mTnOldConfig = PreferenceUtils.getString(TN_PREFER, "");
            if (TextUtils.isEmpty(mTnOldConfig)) {
                mTnOldConfig = getCurrentTnConfig(applicationContext);
                // Stores the first asset value so later launches return it even if the asset
                // differs; an empty value is stored too, and the next call rereads the asset.
                PreferenceUtils.putString(TN_PREFER, mTnOldConfig);
            }
        }

        return mTnOldConfig;
    }

    /*
     * get tn config of channel
     */
    public static String getCurrentTnConfig(Context context) {
        AssetManager am = context.getAssets();
        try {
            // Reads the whole channel asset; ByteArrayOutputStream.toString decodes it with the
            // platform default charset and does no trimming.
            InputStream is = am.open("channel");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.close();
            is.close();
            return bos.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // On a read failure returns mTnConfig, which nothing in this class reassigns from its
        // initial value.
        return mTnConfig;
    }
}
