/*
 * ServiceConnection that installs or clears the client's service broker as the bound service
 * connects or disconnects. It then posts a message tagged with this connection's clientId.
 */
package gms.internal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;

public final class ServiceConnectionImpl implements ServiceConnection {
    final ServiceClient client;
    private final int clientId;

    public ServiceConnectionImpl(ServiceClient serviceClient, int i) {
        this.client = serviceClient;
        this.clientId = i;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        if (iBinder == null) {
            // A null binder is reported as error 16, and no broker is set.
            ServiceClient.reportError(this.client, 16);
            return;
        }
        synchronized (ServiceClient.getServiceLock(this.client)) {
            ServiceClient serviceClient = this.client;
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
            // Uses the in-process implementation when the binder provides one, and otherwise wraps
            // the binder in GmsServiceBrokerProxy. The swap is made under the client's service
            // lock.
            ServiceClient.setServiceBroker(serviceClient, (queryLocalInterface == null || !(queryLocalInterface instanceof GmsServiceBroker)) ? new GmsServiceBrokerProxy(iBinder) : (GmsServiceBroker) queryLocalInterface);
        }
        this.client.sendServiceMessage(0, null, this.clientId);
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        synchronized (ServiceClient.getServiceLock(this.client)) {
            ServiceClient.setServiceBroker(this.client, null);
        }
        ServiceClient serviceClient = this.client;
        int i = this.clientId;
        Handler handler = serviceClient.failedHandler;
        // What 6 with clientId in arg1 and 1 in arg2 matches the layout ClientHandler reads for
        // its suspension branch. There, arg1 is checked against the generation and arg2 is passed
        // to the callbacks.
        handler.sendMessage(handler.obtainMessage(6, i, 1));
    }
}
