/*
 * Gives screens a base class that flags rooted devices and blocks use with a dialog that cannot be
 * cancelled. Two checks feed the shared public rooted field and the dialog. First, onStart binds
 * IsolatedService, whose mount-table scan arrives asynchronously in onServiceConnected. Second,
 * onResume runs a local check of build tags, known su paths and launching su. The connection
 * unbinds itself after one answer, so each onStart gives one remote check. Either check may set
 * rooted to true, and nothing here resets it to false.
 */
package com.calvaria.rootcheck;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * 루팅 체크 로직이 정의된 abstract 클래스입니다.
 * 서비스 바인딩 후, 결과값을 받아서 rooted 값을 바꿔줍니다.
 * 개별된 Activity는 rooted 값을 체크해서 해당 기기에서 작업 수행 가능 여부를 판단하면 됩니다.
 */
public abstract class RootCheckActivity extends AppCompatActivity {
    public boolean rooted = false;
    private AlertDialog dialog;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {}

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            IIsolatedService remoteService = IIsolatedService.Stub.asInterface(service);
            try {
                // A RemoteException leaves rooted untouched, so a failed remote call counts as not
                // rooted.
                if (remoteService.isRooted()) {
                    rooted = true;
                    showRootedDialog();
                }
            } catch (RemoteException ignored) {}
            unbindIsolatedService();
        }
    };

    /**
     * 간단하게 루팅 가능성만 판단.
     */
    private boolean isDeviceRooted() {
        String[] paths = new String[]{"/sbin/su", "/system/su", "/system/bin/su", "/system/sbin/su", "/system/xbin/su", "/system/bin/.ext/.su",
                "/system/usr/su-backup", "/data/data/com.noshufou.android.su", "/system/app/Superuser.apk", "/system/app/su.apk", "/system/bin/.ext",
                "/system/xbin/.ext", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        String buildTags = android.os.Build.TAGS;
        // The checks run in order (test-keys build tags, any listed path present, then launching
        // su), and the first positive sign returns true.
        if (buildTags != null && buildTags.contains("test-keys")) return true;
        for (String path : paths) { if (new File(path).exists()) return true; }
        // If su starts, the process is destroyed at once, since only whether it could be launched
        // matters. Any exception means su could not be run.
        try { Runtime.getRuntime().exec("su").destroy(); return true; }
        catch (Exception ignored) {}
        return false;
    }

    /**
     * rooted 기기에서 앱을 사용할 수 없게 팝업창을 띄움.
     */
    private void showRootedDialog() {
        // Both checks can fire during the same visit, and this guard keeps a second dialog from
        // stacking over one that is still showing.
        if(dialog != null && dialog.isShowing()) return;
        dialog = new AlertDialog.Builder(this)
                .setMessage("루팅된 단말기에서는 사용이 불가능 합니다.")
                .setCancelable(false)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        RootCheckActivity.this.finish();
                    }
                }).show();
    }

    private void bindIsolatedService() {
        try {
            final Intent intent = new Intent(getApplicationContext(), IsolatedService.class);
            // Binding uses the application context so the later unbindService call on that same
            // context matches. BIND_AUTO_CREATE starts the service if it is not running.
            getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception ignored) {}
    }

    private void unbindIsolatedService() {
        try {
            getApplicationContext().unbindService(serviceConnection);
        } catch (Exception ignored) {}
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(isDeviceRooted()) {
            rooted = true;
            showRootedDialog();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        bindIsolatedService();
    }
}
