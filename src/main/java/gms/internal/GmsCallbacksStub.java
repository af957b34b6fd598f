/*
 * Binder stub for the IGmsCallbacks interface. It decodes incoming transactions and calls the
 * matching GmsCallbacks method, which subclasses implement.
 */
package gms.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import ipc.BinderStub;
import ipc.ParcelHelper;

public abstract class GmsCallbacksStub extends BinderStub implements GmsCallbacks {
    public GmsCallbacksStub() {
        super("com.google.android.gms.common.internal.IGmsCallbacks");
    }

    @Override
    protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
        // Code 1 reads an int, a binder and a Bundle, code 2 reads an int and a Bundle, and code 3
        // reads an int, a binder and ConnectionDetails. The read order must mirror the order in
        // which the sender wrote them.
        if (i == 1) {
            int readInt = parcel.readInt();
            IBinder readStrongBinder = parcel.readStrongBinder();
            Bundle bundle = (Bundle) ParcelHelper.readTyped(parcel, Bundle.CREATOR);
            ParcelHelper.checkFullyRead(parcel);
            onPostInitComplete(readInt, readStrongBinder, bundle);
        } else if (i == 2) {
            int readInt2 = parcel.readInt();
            Bundle bundle2 = (Bundle) ParcelHelper.readTyped(parcel, Bundle.CREATOR);
            ParcelHelper.checkFullyRead(parcel);
            onAccountValidationComplete(readInt2, bundle2);
        } else if (i != 3) {
            // Unknown codes return false without writing a reply.
            return false;
        } else {
            int readInt3 = parcel.readInt();
            IBinder readStrongBinder2 = parcel.readStrongBinder();
            ConnectionDetails connectionDetails = (ConnectionDetails) ParcelHelper.readTyped(parcel, ConnectionDetails.CREATOR);
            ParcelHelper.checkFullyRead(parcel);
            onPostInitWithConnectionInfo(readInt3, readStrongBinder2, connectionDetails);
        }
        // Only handled codes reach this point, and writeNoException marks the reply as successful
        // for the remote caller.
        parcel2.writeNoException();
        return true;
    }
}
