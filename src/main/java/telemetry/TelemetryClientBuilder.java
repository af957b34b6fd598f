/*
 * Lets the GoogleApi framework create the connection object for the telemetry API. buildClient
 * casts the untyped options to TelemetryOptions and passes them, with the framework's context,
 * looper, settings and callbacks, into a new TelemetryServiceClient.
 */
package telemetry;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;

import gmsapi.ConnectionCallbacksTarget;
import gmsapi.ConnectionFailedTarget;

import gmsinternal.ClientSettings;
import gmsinternal.TelemetryOptions;

final class TelemetryClientBuilder extends Api.AbstractClientBuilder {
    TelemetryClientBuilder() {}

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, ConnectionCallbacksTarget callbacks, ConnectionFailedTarget failedListener) {
        TelemetryOptions telemetryOptions = (TelemetryOptions) options;
        return new TelemetryServiceClient(context, looper, settings, telemetryOptions, callbacks, failedListener);
    }
}
