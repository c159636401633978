/*
 * Takes the pending AndPermission request and clears the slot so a later launch cannot replay it,
 * and finishes at once if there is none. Otherwise it asks the system for the request's
 * permissions and forwards the answer to onResult before finishing.
 */
package com.valrera.android.sdk.permission;

import android.app.Activity;
import android.os.Bundle;

/**
 * 透明页面，只用于申请运行时权限
 */
public class PermissionActivity extends Activity {

    private AndPermission request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = AndPermission.pending;
        AndPermission.pending = null;
        if (request == null) {
            finish();
            return;
        }
        requestPermissions(request.permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        request.onResult(permissions, grantResults);
        finish();
    }
}
