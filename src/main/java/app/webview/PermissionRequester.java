/*
 * Wraps TedPermission to ask for runtime permissions and reports the outcome through a
 * PermissionCallback. request() records the chosen mode, picks the permission list for that mode
 * and starts the check. The shared listener then passes the grant result and the recorded mode
 * back to the callback.
 */
package app.webview;

import android.content.Context;

import java.util.List;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

public class PermissionRequester {
    public String permissions[];
    Context context;
    PermissionCallback callback;
    /**
     * Holds the mode of the latest request(). It is echoed to the callback as shouldAllGranted, so
     * it is set before check() starts.
     */
    public boolean allGranted = false;

    /**
     * The denied list is never inspected, so any denial is reported as a single false.
     */
    PermissionListener listener = new PermissionListener() {

        @Override
        public void onPermissionGranted() {
            callback.onResult(true,allGranted);
        }

        @Override
        public void onPermissionDenied(List<String> list) {
            callback.onResult(false,allGranted);
        }
    };

    /*
        Params :
               Context context : the context you use.

               String permissions[] : permissions requested when request() is called with allGranted = true.

               PermissionCallback callback : callback for result.
     */
    public PermissionRequester(Context context, String permissions[], PermissionCallback callback) {
        this.context = context;
        this.callback = callback;
        if (this.permissions == null) {
            this.permissions = permissions;
        }

    }

    //true : allGranted, false : not
    public void request(String[] array, boolean allGranted) {
        this.allGranted = allGranted;
        // Example: request(extra, false) checks only extra. request(anything, true) ignores the
        // array and checks the constructor's permissions.
        TedPermission.create().setPermissionListener(listener).setPermissions(allGranted?permissions:array).check();
    }

    public interface PermissionCallback {
        void onResult(boolean isAllGranted,boolean shouldAllGranted);
    }


}
