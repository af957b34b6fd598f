/*
 * Builds a CallRecord from a parcel, walking entries while the position is below the value from
 * SafeParcelReader.q and switching on SafeParcelReader.i of each k. Cases 1 to 9 each fill one
 * constructor argument. The local variable names do not follow case order, so check the
 * constructor call when adding a case.
 */
package gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class CallRecordCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int q = SafeParcelReader.q(parcel);
        int i = 0;
        int i2 = 0;
        int i3 = 0;
        int i4 = 0;
        long j = 0L;
        long j2 = 0L;
        String str = null;
        String str2 = null;
        // Case 9's value defaults to -1 when its entry is missing, while every other slot defaults
        // to 0 or null.
        int i5 = -1;
        while (parcel.dataPosition() < q) {
            int k = SafeParcelReader.k(parcel);
            switch (SafeParcelReader.i(k)) {
                case 1:
                    i = SafeParcelReader.m(parcel, k);
                    break;
                case 2:
                    i2 = SafeParcelReader.m(parcel, k);
                    break;
                case 3:
                    i3 = SafeParcelReader.m(parcel, k);
                    break;
                case 4:
                    j = SafeParcelReader.n(parcel, k);
                    break;
                case 5:
                    j2 = SafeParcelReader.n(parcel, k);
                    break;
                case 6:
                    str = SafeParcelReader.d(parcel, k);
                    break;
                case 7:
                    str2 = SafeParcelReader.d(parcel, k);
                    break;
                case 8:
                    i4 = SafeParcelReader.m(parcel, k);
                    break;
                case 9:
                    i5 = SafeParcelReader.m(parcel, k);
                    break;
                // Any other id is passed to SafeParcelReader.p and leaves all slots unchanged.
                default:
                    SafeParcelReader.p(parcel, k);
                    break;
            }
        }
        SafeParcelReader.h(parcel, q);
        // The arguments follow ids 1 through 9 in order, so the int from case 8 comes after both
        // strings.
        return new CallRecord(i, i2, i3, j, j2, str, str2, i4, i5);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new CallRecord[i];
    }
}
