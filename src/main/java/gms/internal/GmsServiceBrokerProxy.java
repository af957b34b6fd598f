/*
 * Client-side proxy that sends getService to a remote IGmsServiceBroker binder as transaction 46
 * and waits for the reply.
 */
package gms.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class GmsServiceBrokerProxy implements GmsServiceBroker {
    private final IBinder remote;

    GmsServiceBrokerProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void getService(GmsCallbacks gmsCallbacks, ServiceRequest serviceRequest) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.google.android.gms.common.internal.IGmsServiceBroker");
            // A null callbacks object is sent as a null binder.
            obtain.writeStrongBinder(gmsCallbacks != null ? gmsCallbacks.asBinder() : null);
            // The leading 1 or 0 marks whether a request follows, so the receiver knows whether to
            // read one.
            if (serviceRequest != null) {
                obtain.writeInt(1);
                ServiceRequestWriter.writeToParcel(serviceRequest, obtain, 0);
            } else {
                obtain.writeInt(0);
            }
            this.remote.transact(46, obtain, obtain2, 0);
            // Rethrows any exception the remote side wrote into the reply.
            obtain2.readException();
        } finally {
            // Both parcels are recycled even when transact or readException throws.
            obtain2.recycle();
            obtain.recycle();
        }
    }
}
