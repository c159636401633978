/*
 * Checks the two runtime permissions in PERMISSIONS_NEED against the application and reports them
 * as a yes/no, a bit mask or a readable string. The granted and denied handlers save the mask and
 * send it as an event.
 */
package com.valrera.android.sdk.utils;

import android.Manifest;
import android.content.pm.PackageManager;

import com.valrera.android.sdk.ValreRaApplication;

import java.util.List;

public class PermissionUtils {

    /**
     * Order matters here, because getPermissionInt uses each entry's index as its bit.
     */
    public static final String[] PERMISSIONS_NEED = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static boolean isGranted(String permission) {
        return ValreRaApplication.mApplication.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean needPermissionRequest() {
        for (String permission : PERMISSIONS_NEED) {
            // Returns true as soon as any listed permission is not granted.
            if (!isGranted(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 每个已授予的权限占一位
     */
    public static int getPermissionInt() {
        // For example, only WRITE_EXTERNAL_STORAGE granted gives 1 << 1 = 2; both granted give 3,
        // and none give 0.
        int result = 0;
        for (int i = 0; i < PERMISSIONS_NEED.length; i++) {
            if (isGranted(PERMISSIONS_NEED[i])) {
                result |= 1 << i;
            }
        }
        return result;
    }

    public static String getPermissionState() {
        StringBuilder builder = new StringBuilder();
        for (String permission : PERMISSIONS_NEED) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            // Keeps the part after the last dot, giving e.g.
            // "READ_PHONE_STATE=1,WRITE_EXTERNAL_STORAGE=0".
            builder.append(permission.substring(permission.lastIndexOf('.') + 1)).append("=").append(isGranted(permission) ? 1 : 0);
        }
        return builder.toString();
    }

    public static void onPermissionGranted(List<String> permissions) {
        // The mask is read fresh from the system rather than from the list argument, so both
        // handlers report the current state.
        UnityNative.savePermission(getPermissionInt());
        UnityNative.OnEvent("PERMISSION_GRANTED:" + getPermissionInt());
    }

    public static void onPermissionDenied(List<String> permissions) {
        UnityNative.savePermission(getPermissionInt());
        UnityNative.OnEvent("PERMISSION_DENIED:" + getPermissionInt());
    }
}
