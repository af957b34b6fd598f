package com.PelmeRa;

import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.calvaria.rootcheck.IsolatedService;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests: the device has Play services, an ANDROID_ID and the isolated
 * root-check service; the app's hosts point at the server stand-in.
 */
public class TestBrandAppApplication extends BrandAppApplication {
    @Override
    public void onCreate() {
        try {
            server.StubServer.startDefault();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(getPackageManager()).installPackage(gms);
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, IsolatedService.class),
                Robolectric.setupService(IsolatedService.class).onBind(null));
        super.onCreate();
    }
}
