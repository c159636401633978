/*
 * Fluent runtime-permission request. with() creates it, and permission, onGranted and onDenied
 * fill it in. start() calls the granted action at once when every permission is already held.
 * Otherwise it parks the request in the static pending field and launches PermissionActivity,
 * which asks the system and answers through onResult.
 */
package com.valrera.android.sdk.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限申请：全部已授予时直接回调，否则由透明的PermissionActivity申请
 */
public class AndPermission {

    /**
     * Holds only one request at a time; a second start before PermissionActivity reads it replaces
     * the first.
     */
    static AndPermission pending;

    private Context context;
    /**
     * Defaults to an empty array, so start() without a permission() call grants an empty list at
     * once.
     */
    String[] permissions = new String[0];
    private Action<List<String>> granted;
    private Action<List<String>> denied;

    private AndPermission(Context context) {
        this.context = context;
    }

    public static AndPermission with(Context context) {
        return new AndPermission(context);
    }

    public AndPermission runtime() {
        return this;
    }

    public AndPermission permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public AndPermission onGranted(Action<List<String>> granted) {
        this.granted = granted;
        return this;
    }

    public AndPermission onDenied(Action<List<String>> denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                pending = this;
                Intent intent = new Intent(context, PermissionActivity.class);
                // A non-Activity context, such as the Application, needs NEW_TASK to start an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
        }
        if (granted != null) {
            granted.onAction(Arrays.asList(permissions));
        }
    }

    void onResult(String[] permissions, int[] grantResults) {
        List<String> deniedList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // grantResults[i] answers permissions[i]. For example, asking for A and B and refusing
            // B calls denied with [B], and granted is not called.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permissions[i]);
            }
        }
        if (deniedList.isEmpty()) {
            if (granted != null) {
                granted.onAction(Arrays.asList(permissions));
            }
        } else if (denied != null) {
            denied.onAction(deniedList);
        }
    }
}
