/*
 * Adapts a ConnectionFailedTarget to the client's failure listener interface, passing each
 * ConnectionStatus straight through to the wrapped target.
 */
package gms.internal;

import callbacks.ConnectionFailedTarget;
import playservices.ConnectionStatus;

final class ConnectionFailedAdapter implements ServiceClient.ClientConnectionFailedListener {
    final ConnectionFailedTarget delegate;

    ConnectionFailedAdapter(ConnectionFailedTarget connectionFailedTarget) {
        this.delegate = connectionFailedTarget;
    }

    @Override
    public final void onConnectionFailed(ConnectionStatus connectionStatus) {
        this.delegate.onConnectionFailed(connectionStatus);
    }
}
