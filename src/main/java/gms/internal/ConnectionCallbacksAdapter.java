/*
 * Lets a ConnectionCallbacksTarget serve as the client's connection callbacks by forwarding
 * onConnected and onConnectionSuspended to it, with the same Bundle or int argument unchanged.
 */
package gms.internal;

import android.os.Bundle;

import callbacks.ConnectionCallbacksTarget;

final class ConnectionCallbacksAdapter implements ServiceClient.ClientConnectionCallbacks {
    final ConnectionCallbacksTarget delegate;

    ConnectionCallbacksAdapter(ConnectionCallbacksTarget connectionCallbacksTarget) {
        this.delegate = connectionCallbacksTarget;
    }

    @Override
    public final void onConnectionSuspended(int i) {
        this.delegate.onConnectionSuspended(i);
    }

    @Override
    public final void onConnected(Bundle bundle) {
        this.delegate.onConnected(bundle);
    }
}
