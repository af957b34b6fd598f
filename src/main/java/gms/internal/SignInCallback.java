/*
 * CallbackTask that, on a 0 status, checks the returned binder and turns it into the client's
 * service interface, moving the client to state 4 and firing onConnected. Failures reach onResult,
 * which informs the failure listener if one is set and then calls notifyFailed.
 */
package gms.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import playservices.ConnectionStatus;

public final class SignInCallback extends CallbackTask {
    final ServiceClient client3;
    public final IBinder binder;

    public SignInCallback(ServiceClient serviceClient, int i, IBinder iBinder, Bundle bundle) {
        super(serviceClient, i, bundle);
        this.client3 = serviceClient;
        this.binder = iBinder;
    }

    @Override
    protected final void onResult(ConnectionStatus connectionStatus) {
        if (ServiceClient.getConnectionFailedListener(this.client3) != null) {
            ServiceClient.getConnectionFailedListener(this.client3).onConnectionFailed(connectionStatus);
        }
        this.client3.notifyFailed(connectionStatus);
    }

    @Override
    protected final boolean connectService() {
        String str;
        try {
            IBinder iBinder = this.binder;
            Checks.checkNotNull(iBinder);
            str = iBinder.getInterfaceDescriptor();
        } catch (RemoteException e) {
            Log.w("GmsClient", "service probably died");
            return false;
        }
        // The binder must report exactly the client's descriptor.
        if (!this.client3.getServiceDescriptor().equals(str)) {
            Log.w("GmsClient", "service descriptor mismatch: " + this.client3.getServiceDescriptor() + " vs. " + str);
            return false;
        }
        IInterface createServiceInterface = this.client3.createServiceInterface(this.binder);
        // Succeeds only when the client moves from state 2 or 3 to state 4. A null interface, or a
        // failure of both moves, returns false, which CallbackTask reports as code 8.
        if (createServiceInterface == null || !(ServiceClient.trySetState(this.client3, 2, 4, createServiceInterface) || ServiceClient.trySetState(this.client3, 3, 4, createServiceInterface))) {
            return false;
        }
        // The stored connection result is cleared before onConnected runs.
        ServiceClient.setConnectionResult(this.client3, null);
        ServiceClient serviceClient = this.client3;
        Bundle connectionHints = serviceClient.getConnectionHints();
        if (ServiceClient.getConnectionCallbacks(serviceClient) != null) {
            ServiceClient.getConnectionCallbacks(this.client3).onConnected(connectionHints);
        }
        return true;
    }
}
