/*
 * Describes how the base client reaches the telemetry service over Binder. It binds using the
 * start action and descriptor returned here, then calls createServiceInterface on the resulting
 * binder to get the TelemetryServiceProxy that TelemetryCallback later casts from getService. The
 * options given at construction reach the service as the extra-args bundle, and
 * getRequiredFeatures lists the features the service must offer.
 */
package telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import gmsapi.ConnectionCallbacksTarget;
import gmsapi.ConnectionFailedTarget;

import gmsbase.ClientFeatures;

import gmscommon.ApiFeature;

import gmsinternal.ClientSettings;
import gmsinternal.GmsClientBase;
import gmsinternal.TelemetryOptions;

public final class TelemetryServiceClient extends GmsClientBase {
    private final TelemetryOptions options;

    public TelemetryServiceClient(Context context, Looper looper, ClientSettings settings, TelemetryOptions options, ConnectionCallbacksTarget callbacks, ConnectionFailedTarget failedListener) {
        super(context, looper, 270, settings, callbacks, failedListener);
        this.options = options;
    }

    @Override
    protected final String getServiceDescriptor() {
        // The same string is used to query the local interface in createServiceInterface, so the
        // two must change together.
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    protected final boolean usesTelemetry() {
        return true;
    }

    @Override
    public final int getMinApkVersion() {
        return 203400000;
    }

    @Override
    protected final IInterface createServiceInterface(IBinder binder) {
        // A null binder yields null. A binder whose local interface is already a
        // TelemetryServiceProxy is reused rather than wrapped again.
        TelemetryServiceProxy proxy = null;
        if (binder != null) {
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
            if (localInterface instanceof TelemetryServiceProxy) {
                proxy = (TelemetryServiceProxy) localInterface;
            } else {
                proxy = new TelemetryServiceProxy(binder);
            }
        }

        return proxy;
    }

    @Override
    public final ApiFeature[] getRequiredFeatures() {
        return ClientFeatures.apiFeatures;
    }

    @Override
    protected final Bundle getExtraArgs() {
        TelemetryOptions telemetryOptions = this.options;
        return telemetryOptions.toBundle();
    }
}
