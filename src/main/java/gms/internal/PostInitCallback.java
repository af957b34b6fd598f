/*
 * One-shot IGmsCallbacks receiver for a remote service request. It forwards the result with the
 * stored resultId to its ServiceClient and then drops the client, so any second callback fails the
 * null check.
 */
package gms.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public final class PostInitCallback extends GmsCallbacksStub {
    private ServiceClient client;
    private final int resultId;

    public PostInitCallback(ServiceClient serviceClient, int i) {
        this.client = serviceClient;
        this.resultId = i;
    }

    @Override
    public final void onPostInitWithConnectionInfo(int i, IBinder iBinder, ConnectionDetails connectionDetails) {
        ServiceClient serviceClient = this.client;
        Checks.checkNotNullWithMessage(serviceClient, "onPostInitCompleteWithConnectionInfo can be called only once per call togetRemoteService");
        Checks.checkNotNull(connectionDetails);
        // Connection details are stored first, then their extras are passed to onPostInitComplete,
        // so this path also clears the client.
        ServiceClient.setConnectionInfo(serviceClient, connectionDetails);
        onPostInitComplete(i, iBinder, connectionDetails.extras);
    }

    @Override
    public final void onAccountValidationComplete(int i, Bundle bundle) {
        // Code 2 is logged and otherwise ignored, and it does not clear the client.
        Log.wtf("GmsClient", "received deprecated onAccountValidationComplete callback, ignoring", new Exception());
    }

    @Override
    public final void onPostInitComplete(int i, IBinder iBinder, Bundle bundle) {
        Checks.checkNotNullWithMessage(this.client, "onPostInitComplete can be called only once per call to getRemoteService");
        this.client.onPostInit(i, iBinder, bundle, this.resultId);
        this.client = null;
    }
}
