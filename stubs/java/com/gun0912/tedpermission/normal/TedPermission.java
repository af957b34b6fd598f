// Stand-in for the permission library's request builder (served only as an AAR): reports at
// once when every permission is held, else asks the system through TedPermissionActivity.
package com.gun0912.tedpermission.normal;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermissionActivity;

public class TedPermission {
    public static Builder create() {
        return new Builder();
    }

    public static class Builder {
        private PermissionListener listener;
        private String[] permissions;

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        // The library finds the app through its own provider; the stand-in asks the process.
        public void check() {
            Context context = ActivityThread.currentApplication();
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    TedPermissionActivity.pending = listener;
                    context.startActivity(new Intent(context, TedPermissionActivity.class)
                            .putExtra(TedPermissionActivity.EXTRA_PERMISSIONS, permissions)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return;
                }
            }
            listener.onPermissionGranted();
        }
    }
}
