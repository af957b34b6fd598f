/*
 * Rebuilds a ClientInfo from a parcel, looping while the position is below the value from
 * SafeParcelReader.q and choosing a slot by SafeParcelReader.i of each k. Ids 1 to 5 fill an int,
 * two booleans and two more ints, and unknown ids go to SafeParcelReader.p.
 */
package gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ClientInfoCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int q = SafeParcelReader.q(parcel);
        int i = 0;
        int i2 = 0;
        int i4 = 0;
        boolean z = false;
        boolean z2 = false;
        while (parcel.dataPosition() < q) {
            int k = SafeParcelReader.k(parcel);
            int i3 = SafeParcelReader.i(k);
            if (i3 == 1) {
                i = SafeParcelReader.m(parcel, k);
            } else if (i3 == 2) {
                z = SafeParcelReader.j(parcel, k);
            } else if (i3 == 3) {
                z2 = SafeParcelReader.j(parcel, k);
            } else if (i3 == 4) {
                i2 = SafeParcelReader.m(parcel, k);
            } else if (i3 != 5) {
                SafeParcelReader.p(parcel, k);
            } else {
                i4 = SafeParcelReader.m(parcel, k);
            }
        }
        SafeParcelReader.h(parcel, q);
        // Arguments follow ids 1 to 5 in order, and missing fields stay 0 or false.
        return new ClientInfo(i, z, z2, i2, i4);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new ClientInfo[i];
    }
}
