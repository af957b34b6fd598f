/*
 * Runs the client's connection messages on a given looper and drops stale ones by comparing
 * message.arg1 with client.generation. Messages with what 1, 2 and 7 carry a PendingCallback in
 * obj, which is either notified or cancelled. Codes 3, 4 and 5 report failures through
 * failedListener and notifyFailed, and 6 runs the suspension callbacks.
 */
package gms.internal;

import android.app.PendingIntent;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ipc.LooperHandler;
import playservices.ConnectionStatus;

final class ClientHandler extends LooperHandler {
    final ServiceClient client;

    public ClientHandler(ServiceClient serviceClient, Looper looper) {
        super(looper);
        this.client = serviceClient;
    }

    /**
     * Cleans up and unregisters without delivering, so the callback's listener never runs.
     */
    private static final void cancelCallback(Message message) {
        PendingCallback pendingCallback = (PendingCallback) message.obj;
        pendingCallback.cleanup();
        pendingCallback.unregister();
    }

    /**
     * What 1, 2 and 7 are the codes whose obj is treated as a PendingCallback.
     */
    private static final boolean isRetryMessage(Message message) {
        int i = message.what;
        return i == 2 || i == 1 || i == 7;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        ConnectionStatus connectionStatus;
        // A mismatched generation means the message belongs to an earlier connection. Callback
        // messages are cancelled and all others are simply ignored.
        if (this.client.generation.get() != message.arg1) {
            if (isRetryMessage(message)) {
                cancelCallback(message);
            }
        } else if ((message.what != 1 && message.what != 7 && ((message.what != 4 || this.client.canRetry()) && message.what != 5)) || this.client.isConnecting()) {
            if (message.what == 4) {
                ServiceClient.setConnectionResult(this.client, new ConnectionStatus(message.arg2));
                // With a pending resolution and no retries left, the client moves to state 3 and
                // no failure is reported.
                if (ServiceClient.hasPendingResolution(this.client) && !ServiceClient.hasRetriesLeft(this.client)) {
                    ServiceClient.setState(this.client, 3, null);
                    return;
                }
                // Falls back to code 8 when no result was stored.
                if (ServiceClient.getConnectionResult(this.client) != null) {
                    connectionStatus = ServiceClient.getConnectionResult(this.client);
                } else {
                    connectionStatus = new ConnectionStatus(8);
                }
                this.client.failedListener.report(connectionStatus);
                this.client.notifyFailed(connectionStatus);
            } else if (message.what == 5) {
                if (ServiceClient.getConnectionResult(this.client) != null) {
                    connectionStatus = ServiceClient.getConnectionResult(this.client);
                } else {
                    connectionStatus = new ConnectionStatus(8);
                }
                this.client.failedListener.report(connectionStatus);
                this.client.notifyFailed(connectionStatus);
            } else if (message.what == 3) {
                Object obj = message.obj;
                ConnectionStatus connectionStatus2 = new ConnectionStatus(message.arg2, obj instanceof PendingIntent ? (PendingIntent) obj : null);
                this.client.failedListener.report(connectionStatus2);
                this.client.notifyFailed(connectionStatus2);
            } else if (message.what == 6) {
                // State 5 is set before the suspension callbacks run with arg2, and trySetState is
                // then called with 5 and 1.
                ServiceClient.setState(this.client, 5, null);
                if (ServiceClient.getConnectionCallbacks(this.client) != null) {
                    ServiceClient.getConnectionCallbacks(this.client).onConnectionSuspended(message.arg2);
                }
                this.client.onDisconnected(message.arg2);
                ServiceClient.trySetState(this.client, 5, 1, null);
            } else if (message.what != 2 || this.client.isConnected()) {
                if (isRetryMessage(message)) {
                    ((PendingCallback) message.obj).notifyListener();
                    return;
                }
                // Reached for codes with no branch here, such as 0.
                Log.wtf("GmsClient", "Don't know how to handle message: " + message.what, new Exception());
            } else {
                cancelCallback(message);
            }
        } else {
            cancelCallback(message);
        }
    }
}
