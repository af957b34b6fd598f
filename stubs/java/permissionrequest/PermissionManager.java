// Stand-in for the permission library's request builder (served only as an AAR): reports at
// once when every permission is held, else asks the system through PermissionActivity.
package permissionrequest;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import permission.PermissionListener;

public class PermissionManager {
    private PermissionListener listener;
    private String[] permissions;

    public static PermissionManager create() {
        return new PermissionManager();
    }

    public PermissionManager setListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public PermissionManager setPermissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    // The library finds the app through its own provider; the stand-in asks the process.
    public void check() {
        Context context = ActivityThread.currentApplication();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                PermissionActivity.pending = listener;
                context.startActivity(new Intent(context, PermissionActivity.class)
                        .putExtra(PermissionActivity.EXTRA_PERMISSIONS, permissions)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
        }
        listener.onPermissionGranted();
    }
}
