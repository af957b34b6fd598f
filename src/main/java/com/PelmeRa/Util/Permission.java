/*
 * Wraps runtime permission requests and reports each result through PermissionResponse. On Android
 * M and newer, checkPermission asks through TedPermission for either the default set given to the
 * constructor or a caller-supplied set. On older versions it reports success at once. The boolean
 * passed to checkPermission is stored and handed back with every callback, so the caller can tell
 * which kind of request finished.
 */
package com.PelmeRa.Util;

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
    public boolean isPermission = false;
    public String []  DefaultPermission;
    /**
     * permissionResponse receives every result, whether it comes from the listener or from the
     * pre-M branch of checkPermission.
     */
    public Permission(Context context, String[] permission, PermissionResponse permissionResponse){
        this.context = context;
        this.permissionResponse = permissionResponse;
        // DefaultPermission is an instance field with no initializer, so it is still null here and
        // the given array is always stored.
        if (DefaultPermission == null ) {
            DefaultPermission = new String[permission.length];
            // This stores the caller's array reference itself, so later changes to that array show
            // up in DefaultPermission.
            DefaultPermission = permission;
        }
    }


    public void checkPermission(String [] str, boolean check) throws Exception {
        // The flag is kept in a field because the listener callbacks run later and must report the
        // same value.
        this.isPermission = check;

       // When check is true the str argument is ignored and DefaultPermission is requested. Before
       // M, permissions are granted at install time, so the caller gets (true, check) with no
       // prompt.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)  // os 버전 체크
           TedPermission.with(context)
                       .setPermissionListener(permissionlistener)
                       .setDeniedMessage("이 앱의 권한을 거부시 서비스를 사용할 수 없습니다.\n[설정] > [애플리케이션] 권한 설정을 부탁드립니다.")
                       .setPermissions(check ? DefaultPermission : str)
                       .check();
       else permissionResponse.Permission( true , check );
    }

    /**
     * Returns false at the first permission that is denied and true otherwise. An empty array
     * therefore returns true, and a null array throws NullPointerException.
     */
    public boolean isPermission(String [] str){
        for(int i=0; i< str.length; i++){
            if (ContextCompat.checkSelfPermission(context, str[i]) == PackageManager.PERMISSION_DENIED) {
                return false ;
            }
        }
       return true;
    }

    /**
     * Turns TedPermission's two outcomes into one callback: granted gives (true, flag) and denied
     * gives (false, flag). The list of denied permissions is not passed on.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {permissionResponse.Permission(true, isPermission);}
        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {permissionResponse.Permission(false, isPermission);}
    };


    /**
     * The first argument is the grant result. The second argument echoes the check flag from
     * checkPermission.
     */
    public interface PermissionResponse {
        public void Permission(boolean permission, boolean check);
    }
}
