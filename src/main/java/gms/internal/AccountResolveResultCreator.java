/*
 * Reads an AccountResolveResult back from a parcel, looping while the position is below the value
 * from SafeParcelReader.q. Each entry's slot is chosen by SafeParcelReader.i of its k value. Ids 1
 * to 5 map to version, binder, status and the two flags, in the same numbering writeToParcel uses.
 */
package gms.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import playservices.ConnectionStatus;

public final class AccountResolveResultCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int q = SafeParcelReader.q(parcel);
        // Absent fields leave the version at 0, both flags false, and the binder and status null.
        int i = 0;
        boolean z = false;
        boolean z2 = false;
        IBinder iBinder = null;
        ConnectionStatus connectionStatus = null;
        while (parcel.dataPosition() < q) {
            int k = SafeParcelReader.k(parcel);
            int i2 = SafeParcelReader.i(k);
            if (i2 == 1) {
                i = SafeParcelReader.m(parcel, k);
            } else if (i2 == 2) {
                iBinder = SafeParcelReader.l(parcel, k);
            } else if (i2 == 3) {
                connectionStatus = (ConnectionStatus) SafeParcelReader.c(parcel, k, ConnectionStatus.CREATOR);
            } else if (i2 == 4) {
                z = SafeParcelReader.j(parcel, k);
            } else if (i2 != 5) {
                SafeParcelReader.p(parcel, k);
            } else {
                z2 = SafeParcelReader.j(parcel, k);
            }
        }
        // This runs once the loop reaches q, before the constructor is called.
        SafeParcelReader.h(parcel, q);
        return new AccountResolveResult(i, iBinder, connectionStatus, z, z2);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new AccountResolveResult[i];
    }
}
