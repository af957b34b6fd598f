// Stand-in for the Play services availability check (served only as an AAR): available (0)
// when the Play services package is installed on the device, else missing (1).
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
    private static final String PACKAGE = "com.google.android.gms";
    private static final int SERVICE_MISSING = 1;
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }

    // A missing package can be installed by the user.
    public boolean isUserResolvableError(int code) {
        return code == SERVICE_MISSING;
    }

    public String getErrorString(int code) {
        return code == SERVICE_MISSING ? "Play services are not installed on this device." : "Play services error " + code;
    }
}
