/*
 * Exposes client telemetry as a GoogleApi. The static block builds one Api descriptor from a fresh
 * client key and TelemetryClientBuilder, and every instance shares it. sendRequest wraps a request
 * in TelemetryCallback, runs it as a task API call and returns what the inherited c method yields
 * for the built call.
 */
package telemetry;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;

import gmsbase.ClientFeatures;

import gmsinternal.TelemetryApi;
import gmsinternal.TelemetryOptions;
import gmsinternal.TelemetryRequest;

import gmstasks.GmsCallbacks;

public final class TelemetryClient extends GoogleApi implements TelemetryApi {
    public static final int NO_FLAGS;
    private static final Api.ClientKey CLIENT_KEY;
    private static final Api.AbstractClientBuilder CLIENT_BUILDER;
    private static final Api API;

    static {
        NO_FLAGS = 0;
        CLIENT_KEY = new Api.ClientKey();
        CLIENT_BUILDER = new TelemetryClientBuilder();
        API = new Api("ClientTelemetry.API", CLIENT_BUILDER, CLIENT_KEY);
    }

    public TelemetryClient(Context context, TelemetryOptions options) {
        super(context, API, options, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    @Override
    public final GmsCallbacks sendRequest(TelemetryRequest request) {
        TaskApiCall.Builder builder = TaskApiCall.builder();
        // The call declares ClientFeatures.callFeatures as the features the connected service must
        // support.
        builder.setFeatures(ClientFeatures.callFeatures);
        builder.setAutoResolveMissingFeatures(false);
        builder.run(new TelemetryCallback(request));
        return this.c(builder.build());
    }
}
