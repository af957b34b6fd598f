/*
 * Rebuilds an AccountRequest from a parcel, looping while the parcel position is below the value
 * from SafeParcelReader.q. Each pass dispatches on SafeParcelReader.i of the value from
 * SafeParcelReader.k. Values 1 to 4 fill version, account, sessionId and signInAccount, matching
 * the ids AccountRequest writes, and any other value goes to SafeParcelReader.p.
 */
package gms.internal;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AccountRequestCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int q = SafeParcelReader.q(parcel);
        // These are the values used when a field is absent: 0 for both ints and null for both
        // accounts.
        int i = 0;
        Account account = null;
        GoogleSignInAccount googleSignInAccount = null;
        int i2 = 0;
        while (parcel.dataPosition() < q) {
            int k = SafeParcelReader.k(parcel);
            int i3 = SafeParcelReader.i(k);
            if (i3 == 1) {
                i = SafeParcelReader.m(parcel, k);
            } else if (i3 == 2) {
                account = (Account) SafeParcelReader.c(parcel, k, Account.CREATOR);
            } else if (i3 == 3) {
                i2 = SafeParcelReader.m(parcel, k);
            } else if (i3 != 4) {
                SafeParcelReader.p(parcel, k);
            } else {
                googleSignInAccount = (GoogleSignInAccount) SafeParcelReader.c(parcel, k, GoogleSignInAccount.CREATOR);
            }
        }
        // This runs with the same q after the loop and before the object is built.
        SafeParcelReader.h(parcel, q);
        return new AccountRequest(i, account, i2, googleSignInAccount);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new AccountRequest[i];
    }
}
