/*
 * Parcelable result carrying a binder, a ConnectionStatus, two flags and a version. The binder is
 * stored raw and turned into a ServiceInterface on demand. Fields are written with ids 1 to 5,
 * which AccountResolveResultCreator reads back into the package-private constructor.
 */
package gms.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import playservices.ConnectionStatus;
import safeparcel.ParcelWriter;
import safeparcel.ParcelableBase;

public final class AccountResolveResult extends ParcelableBase {
    public static final Parcelable.Creator<AccountResolveResult> CREATOR = new AccountResolveResultCreator();
    final int version;
    final IBinder connectionBinder;
    private final ConnectionStatus connectionStatus;
    private final boolean saveDefaultAccount;
    private final boolean fromCrossClientAuth;

    AccountResolveResult(int i, IBinder iBinder, ConnectionStatus connectionStatus, boolean z, boolean z2) {
        this.version = i;
        this.connectionBinder = iBinder;
        this.connectionStatus = connectionStatus;
        this.saveDefaultAccount = z;
        this.fromCrossClientAuth = z2;
    }

    public final ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    /**
     * Returns null when no binder is held. Otherwise it converts the binder through
     * ServiceInterface.Stub.asInterface on each call.
     */
    public final ServiceInterface getResolveAccountService() {
        IBinder iBinder = this.connectionBinder;
        if (iBinder == null) {
            return null;
        }
        return ServiceInterface.Stub.asInterface(iBinder);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccountResolveResult)) {
            return false;
        }
        AccountResolveResult accountResolveResult = (AccountResolveResult) obj;
        // Equality uses only the connection status and the resolved service. Version,
        // saveDefaultAccount and fromCrossClientAuth are ignored, so two results that differ only
        // in those are equal.
        return this.connectionStatus.equals(accountResolveResult.connectionStatus) && ObjectUtils.equal(getResolveAccountService(), accountResolveResult.getResolveAccountService());
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int a = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeInt(parcel, 1, this.version);
        // The reader dispatches on the id rather than the position, so write order is free. Each
        // id must still match the creator's branch for that value.
        ParcelWriter.writeBinder(parcel, 2, this.connectionBinder, false);
        ParcelWriter.writeParcelable(parcel, 3, this.connectionStatus, i, false);
        ParcelWriter.writeBoolean(parcel, 4, this.saveDefaultAccount);
        ParcelWriter.writeBoolean(parcel, 5, this.fromCrossClientAuth);
        ParcelWriter.endObject(parcel, a);
    }
}
