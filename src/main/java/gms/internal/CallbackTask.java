/*
 * A PendingCallback whose deliver() turns a status code and extras into either a service
 * connection attempt or a reported ConnectionStatus. Subclasses supply connectService() and
 * onResult().
 */
package gms.internal;

import android.app.PendingIntent;
import android.os.Bundle;

import playservices.ConnectionStatus;

abstract class CallbackTask extends PendingCallback {
    final ServiceClient client2;
    public final int statusCode;
    public final Bundle extras;

    protected CallbackTask(ServiceClient serviceClient, int i, Bundle bundle) {
        // Boolean.TRUE is a non-null listener, so notifyListener() reaches deliver() unless the
        // listener was cleared first.
        super(serviceClient, Boolean.TRUE);
        this.client2 = serviceClient;
        this.statusCode = i;
        this.extras = bundle;
    }

    @Override
    protected final void deliver(Object obj) {
        int i = this.statusCode;
        // Code 0 means try to connect, and only a failed connectService() sets state 1 and reports
        // code 8. Any other code sets state 1 and reports that code with the extras'
        // "pendingIntent" entry, or null when extras are null.
        if (i == 0) {
            if (!connectService()) {
                ServiceClient.setState(this.client2, 1, null);
                onResult(new ConnectionStatus(8, null));
            }
            return;
        }
        ServiceClient.setState(this.client2, 1, null);
        Bundle bundle = this.extras;
        onResult(new ConnectionStatus(i, bundle != null ? (PendingIntent) bundle.getParcelable("pendingIntent") : null));
    }

    @Override
    protected final void cleanup() {
    }

    protected abstract boolean connectService();

    protected abstract void onResult(ConnectionStatus connectionStatus);
}
