/*
 * Wraps TedPermission to request runtime permissions and reports the outcome through
 * PermissionResponse. A flag chosen on each call decides whether the constructor's default list or
 * the caller's list is requested. The same flag is echoed back in the callback so the receiver can
 * tell which request answered. Below Marshmallow no request is made and success is reported at
 * once, while isPermission() only checks the default list without prompting.
 */
package milenix.ybmlib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.List;

public class Permission {

    Context context;
    PermissionResponse permissionResponse;
    public String[] DefaultPermission  ;
    public boolean isPermission = false;

    public Permission(Context context ,String[] DefaultPermission, PermissionResponse permissionResponse) {
        this.context = context;
        this.permissionResponse = permissionResponse;

        if(this.DefaultPermission == null ) {
            this.DefaultPermission = new String[DefaultPermission.length];
            this.DefaultPermission = DefaultPermission;
        }
    }

    //권한 체크
    public void checkPermission(String[] permission , boolean isCustum) throws Exception {
        // Stored in a field because the asynchronous listener reads it later; a second call before
        // the answer arrives changes what the first answer reports.
        isPermission = isCustum;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //마쉬멜로 이상

            TedPermission.with(context)
                    .setPermissionListener(permissionlistener)
                    .setDeniedMessage("이 앱의 권한을 거부시 서비스를 사용할 수 없습니다.\n[설정] > [어플레케이션] 권한 설정을 부탁드립니다.")
                    .setPermissions(isPermission ? DefaultPermission : permission)
                    .check();

        } else {
            // Runtime permissions do not exist before API 23, so a grant is reported immediately.
            permissionResponse.Permission(true ,isCustum);
        }
    }

    /**
     * Returns false at the first default permission still denied and true if none is; an empty
     * list gives true.
     */
    public boolean isPermission() {
        for(int i = 0 ; i <DefaultPermission.length ; i++){
            
            if (ContextCompat.checkSelfPermission(context, DefaultPermission[i]) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return true;
    }


    //권한확인 리턴
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            permissionResponse.Permission(true , isPermission);
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            permissionResponse.Permission(false ,isPermission);
        }
    };


    public interface PermissionResponse {
        void Permission(boolean isTrue , boolean isCustum);
    }
}
