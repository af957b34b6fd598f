/*
 * Carries one telemetry request into a task API call. When the call runs, accept casts the
 * connected client and the completion broker, sends the request through the client's service
 * proxy, and then completes the broker with a null result.
 */
package telemetry;

import gmsapi.ServiceInterface;

import gmsinternal.GmsClient;
import gmsinternal.TelemetryRequest;

import gmstasks.GmsServiceBroker;

public final class TelemetryCallback implements ServiceInterface {
    public final TelemetryRequest request;

    public TelemetryCallback(TelemetryRequest request) {
        this.request = request;
    }

    @Override
    public final void accept(Object client, Object completion) {
        TelemetryRequest telemetryRequest = this.request;
        GmsClient gmsClient = (TelemetryServiceClient) client;
        GmsServiceBroker broker = (GmsServiceBroker) completion;
        int flags = TelemetryClient.NO_FLAGS;
        ((TelemetryServiceProxy) gmsClient.getService()).sendRequest(telemetryRequest);
        broker.onResult(null);
    }
}
