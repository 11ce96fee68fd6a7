/*
 * Wraps Android runtime permission requests for an Activity or support Fragment in a builder: set
 * the permissions, request code and listener, then call request(). Below API 23, or when every
 * permission is already granted, onSuccess fires at once; otherwise only the denied permissions
 * are requested from the system. The host must forward its onRequestPermissionsResult to the same
 * instance. That instance reports the rationale state of each denied permission and then one
 * onSuccess or onFail.
 */
package com.baidu.hao123.haoyouliao.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限工具,由于权限的回调要在Activity和Fragment的onRequestPermissionsResult方法中
 * 处理，该工具的调用处必须在onRequestPermissionsResult方法中调用。
 * permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
 */
public class PermissionUtils {
    public static final String TAG = "cccccyyyyy";

    /**
     * Host passed to the constructor; only Activity and support Fragment are handled.
     */
    private Object mObject;
    private int mRequestCode;
    private String[] mPermissions;
    /**
     * Required before request(): the success, fail and rationale callbacks are called without a
     * null check.
     */
    private OnRequestPermissions mOnRequestPermissions;

    public PermissionUtils(Object object) {
        this.mObject = object;
    }

    public PermissionUtils setPermissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public PermissionUtils setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public PermissionUtils setOnRequestPermission(OnRequestPermissions onRequestPermissions) {
        mOnRequestPermissions = onRequestPermissions;
        return this;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void request() {
        // Uses the values held by the builder setters, so those must be called first.
        requestPermissions(mRequestCode, mPermissions);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestPermissions(int requestCode, String... permissions) {
        // Before API 23 permissions are granted at install time, so success is reported without
        // asking.
        if (!isOverMarshmallow()) {
            doExecuteSuccess(requestCode);
            return;
        }
        // For a Fragment the check uses its host Activity, so the Fragment must be attached.
        List<String> deniedPermissions = findDeniedPermissions(getActivity(mObject), permissions);

        // Only missing permissions go to the system dialog; the system's answer arrives later in
        // the host's onRequestPermissionsResult.
        if (deniedPermissions.size() > 0) {
            if (mObject instanceof Activity) {
                ((Activity) mObject).requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
            } else if (mObject instanceof Fragment) {
                ((Fragment) mObject).requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
            } else {
                throw new IllegalArgumentException(mObject.getClass().getName() + " is not supported");
            }
        } else {
            doExecuteSuccess(requestCode);
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        requestResult(requestCode, permissions, grantResults);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> deniedPermissions = new ArrayList<>();
        // Walks grantResults and permissions in parallel by index; an empty result array leaves
        // nothing denied and reports success.
        for (int i = 0; i < grantResults.length; i++) {
            int grantResult = grantResults[i];
            if (grantResult != PackageManager.PERMISSION_GRANTED) {

                //shouldShowRequestPermissionRationale(String permission)
                // 如果应用之前请求过此权限但用户拒绝了请求，此方法将返回 true。(权限时间的权限)。
                // 如果用户在过去拒绝了权限请求，并在权限请求系统对话框中选择了 Don't ask again 选项，此方法将返回 false。
                // 如果设备规范禁止应用具有该权限，此方法也会返回 false。
                boolean rationale = getActivity(mObject).shouldShowRequestPermissionRationale(permissions[i]);
                // Called once per denied permission, before the overall onFail, so the listener
                // sees each rationale flag first.
                mOnRequestPermissions.onShowRequestPermissionRationale(requestCode, permissions[i], rationale);
                deniedPermissions.add(permissions[i]);
            }
        }

        // One denied permission is enough to report failure: with CAMERA granted and READ_CONTACTS
        // denied there is one rationale callback, then onFail.
        if (deniedPermissions.size() > 0) {
            doExecuteFail(requestCode);
        } else {
            doExecuteSuccess(requestCode);
        }
    }

    private void doExecuteSuccess(int requestCode) {
        mOnRequestPermissions.onSuccess(requestCode);
    }


    private void doExecuteFail(int requestCode) {
        mOnRequestPermissions.onFail(requestCode);
    }


    public static boolean isOverMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static List<String> findDeniedPermissions(Activity activity, String... permission) {
        List<String> denyPermissions = new ArrayList<>();
        for (String value : permission) {
            // 返回该权限是否被应用程序拥有
            if (activity.checkSelfPermission(value) != PackageManager.PERMISSION_GRANTED) {
                denyPermissions.add(value);
            }
        }
        return denyPermissions;
    }


    /**
     * Returns null for any other object type.
     */
    public Activity getActivity(Object object) {
        if (object instanceof Fragment) {
            return ((Fragment) object).getActivity();
        } else if (object instanceof Activity) {
            return ((Activity) object);
        }
        return null;
    }

    /**
     * 申请权限的回调接口
     */
    public interface OnRequestPermissions {

        /**
         * 申请权限成功
         */
        void onSuccess(int requestCode);

        /**
         * 如果应用之前请求过此权限但用户拒绝了请求，此方法将返回 true。(权限时间的权限)。
         * 如果用户在过去拒绝了权限请求，并在权限请求系统对话框中选择了 Don't ask again 选项，此方法将返回 false。
         * 如果设备规范禁止应用具有该权限，此方法也会返回 false。
         */
        void onShowRequestPermissionRationale(int requestCode, String permission, boolean aBoolean);


        /**
         * 用户拒绝申请权限
         */
        void onFail(int requestCode);
    }
}
