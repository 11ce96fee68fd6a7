/*
 * Robolectric tests for ChannelUtils, PermissionUtils and PushUtils. channelOf builds a throwaway
 * APK zip with an optional extra entry and points the app's sourceDir at it. It then clears the
 * static channel cache so getChannel reads the new file. The permission tests use a builder whose
 * listener records each outcome as a string in mEvents. The order of those strings is what the
 * tests assert.
 */
package com.baidu.hao123.haoyouliao.utils;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.baidu.hao123.haoyouliao.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final List<String> mEvents = new ArrayList<>();

    private String channelOf(Activity activity, String entry) throws Exception {
        File apk = mFolder.newFile();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
        // The channel is the entry name after the META-INF/haochannel_ prefix:
        // "META-INF/haochannel_360_a" gives "360_a", and no such entry gives "default".
        if (entry != null) {
            zip.putNextEntry(new ZipEntry(entry));
        }
        zip.close();
        activity.getApplicationInfo().sourceDir = apk.getPath();
        // getChannel caches its result in a static field; without clearing it, the second call
        // would return the first channel.
        Field cached = ChannelUtils.class.getDeclaredField("mChannel");
        cached.setAccessible(true);
        cached.set(null, null);
        return ChannelUtils.getChannel(activity);
    }

    @Test
    public void channelComesFromApkEntryAndTnConfigFromAssetOnce() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("360_a", channelOf(activity, "META-INF/haochannel_360_a"));
        assertEquals("default", channelOf(activity, null));

        // The tn config comes from an asset and is also stored under the preference key
        // "tn_prefer".
        assertEquals("official", ChannelUtils.getTnConfig(activity));
        assertEquals("official", PreferenceUtils.getString("tn_prefer"));
    }

    /**
     * Uses request code 7 and two permissions; the host may be an activity or a support fragment.
     */
    private PermissionUtils permissions(Object host) {
        return new PermissionUtils(host).setRequestCode(7)
                .setPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS)
                .setOnRequestPermission(new PermissionUtils.OnRequestPermissions() {
                    @Override
                    public void onSuccess(int requestCode) {
                        mEvents.add("success " + requestCode);
                    }

                    @Override
                    public void onShowRequestPermissionRationale(int requestCode, String permission, boolean aBoolean) {
                        mEvents.add("rationale " + permission);
                    }

                    @Override
                    public void onFail(int requestCode) {
                        mEvents.add("fail " + requestCode);
                    }
                });
    }

    @Test
    public void onlyMissingPermissionsAreAskedAndDeniedOnesFail() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // CAMERA is granted beforehand, so only READ_CONTACTS is requested.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionUtils utils = permissions(activity);
        utils.request();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, asked.requestedPermissions);
        assertEquals(7, asked.requestCode);

        // A result of -1 (denied) first reports the rationale for that permission and then fails
        // with code 7.
        utils.onRequestPermissionsResult(7, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{-1});
        assertEquals("[rationale " + Manifest.permission.READ_CONTACTS + ", fail 7]", mEvents.toString());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // With both permissions granted, request succeeds at once, adding "success 7" as the third
        // event.
        utils.request();
        assertEquals("success 7", mEvents.get(2));
    }

    @Test
    public void supportFragmentAsksThroughItsActivity() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Fragment fragment = new Fragment();
        // The fragment is attached with commitNow so it has an activity when request runs; the
        // request shows up on that activity.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        PermissionUtils utils = permissions(fragment);
        utils.request();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // Both results are 0 (granted), so the only event is success.
        utils.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS}, new int[]{0, 0});
        assertEquals("[success 7]", mEvents.toString());
    }

    @Test
    public void pushStartsStopsWhenSwitchedOffAndResumes() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Switching off stores "0"; switching on stores "1". The logged calls show the order:
        // startWork from onCreate, then stopWork for the switch off. Init while off logs startWork
        // and then stopWork again, and switching on logs resumeWork.
        PushUtils.switchPushState(activity, false);
        assertEquals("0", PreferenceUtils.getString(PushUtils.KEY_PUSH_STATE));
        PushUtils.init(activity);
        PushUtils.switchPushState(activity, true);
        assertEquals("1", PreferenceUtils.getString(PushUtils.KEY_PUSH_STATE));
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushManager")) {
            calls.add(item.msg.split(" ")[0]);
        }
        assertEquals("[startWork, stopWork, startWork, stopWork, resumeWork]", calls.toString());
    }
}
