/*
 * Parcelable value holding an Account, a sessionId int and a GoogleSignInAccount, plus a version.
 * It is written in the numbered-field layout that AccountRequestCreator reads back.
 */
package gms.internal;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import safeparcel.ParcelWriter;
import safeparcel.ParcelableBase;

public final class AccountRequest extends ParcelableBase {
    public static final Parcelable.Creator<AccountRequest> CREATOR = new AccountRequestCreator();
    final int version;
    private final Account account;
    private final int sessionId;
    private final GoogleSignInAccount signInAccount;

    /**
     * AccountRequestCreator uses this constructor to rebuild an instance with whatever version the
     * parcel carried.
     */
    AccountRequest(int i, Account account, int i2, GoogleSignInAccount googleSignInAccount) {
        this.version = i;
        this.account = account;
        this.sessionId = i2;
        this.signInAccount = googleSignInAccount;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Field ids 1 to 4 must stay in step with the values AccountRequestCreator tests. The
        // value from beginObject is handed back to endObject.
        int a = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeInt(parcel, 1, this.version);
        ParcelWriter.writeParcelable(parcel, 2, this.account, i, false);
        ParcelWriter.writeInt(parcel, 3, this.sessionId);
        ParcelWriter.writeParcelable(parcel, 4, this.signInAccount, i, false);
        ParcelWriter.endObject(parcel, a);
    }

    public AccountRequest(Account account, int i, GoogleSignInAccount googleSignInAccount) {
        // Instances built through this constructor always carry version 2.
        this(2, account, i, googleSignInAccount);
    }
}
